/*
 * Implements substring with a zero-based start and an optional length, returning a string.
 * validate accepts two or three arguments: string for the first and numeric for the rest. evaluate
 * returns a null string when the source or the start is null, or when the bounds fall outside the
 * string. In the out-of-bounds case it also logs the exception.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

public class FuncSubString 
  implements FPFunction {
  
  public FuncSubString() {
  }
  
  public String getName() {
    return "substring";
  }
  
  public int getAllValidReturnTypes(FPParameter[] args) {
    return FPData.TYPE_STRING;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors) {
    boolean rv = false;
    String cname = "'"+getName()+"'";
    if((args.length!=2)&&(args.length!=3)) {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length),"2 or 3"));
    }
    else if((expectedReturnType & FPData.TYPE_STRING)==0) {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
        FPData.convertTypeToString(expectedReturnType), "string"));
    }
    else {
      
      int t1 = args[0].getAllValidReturnTypes();
      int t2 = args[1].getAllValidReturnTypes();
      if((t1 & FPData.TYPE_STRING)==0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(
          cname, "1", FPData.convertTypeToString(t1), "string"));
      }
      else if((t2 & FPData.TYPE_NUMERIC)==0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(
          cname, "2", FPData.convertTypeToString(t2), "numeric"));
      }
      else if(args.length==3) {
        int t3 = args[2].getAllValidReturnTypes();
        if((t3 & FPData.TYPE_NUMERIC)==0) {
          errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(
            cname, "3", FPData.convertTypeToString(t3), "numeric"));
        }
        else
          rv = true;
      }
      else
        rv = true;
    
    }
    return rv;
  }
  
  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPData rv = FPData.NULL_STRING;
    FPData d1 = args[0].computeValue(context);
    FPData d2 = args[1].computeValue(context);
    int lng = -1;
    // A missing or null third argument leaves lng at -1, which selects the take-to-end branch
    // below.
    if(args.length==3) {
      FPData d3 = args[2].computeValue(context);
      if(!d3.isNull()) {
        // The long is narrowed to int, and the third argument is computed before the null check on
        // the first two.
        lng = (int)d3.getValueAsLong();
      }
    }
    if(d1.isNull()|| d2.isNull()) {
      return rv;
    }
    int pos = (int)d2.getValueAsLong();
    String s1 = d1.getValueAsString();
    try {
      // With start 1 and length 3, "abcdef" gives "bcd"; a negative length counts as absent and
      // takes the rest of the string.
      if(lng>=0)
        s1 = s1.substring(pos,pos+lng);
      else
        s1 = s1.substring(pos);
      
      rv=FPData.create(s1);
    }
    catch(Exception ex) {
      Logger.log(ex.getMessage(),Logger.EXCEPTION);
    }
    return rv;
  }
}
