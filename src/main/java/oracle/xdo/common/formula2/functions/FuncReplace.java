/*
 * Implements the three-argument replace function on strings and hands the substitution to
 * StringUtil.replaceString. validate requires three arguments, a caller that accepts string, and
 * string as a possible type of each argument, and it reports only the first failure. In evaluate,
 * a null source gives a null string. A null search string returns the source unchanged, and a null
 * replacement is treated as empty.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.lang.StringUtil;

public class FuncReplace 
  implements FPFunction {
  
  public FuncReplace() {
  }
  
  public String getName() {
    return "replace";
  }
  
  public int getAllValidReturnTypes(FPParameter[] args) {
    return FPData.TYPE_STRING;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors) {
    boolean rv = false;
    String cname = "'"+getName()+"'";
    if(args.length!=3) {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length),"3"));
    }
    else if((expectedReturnType & FPData.TYPE_STRING)==0) {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
        FPData.convertTypeToString(expectedReturnType), "string"));
    }
    else {
      
      int t1 = args[0].getAllValidReturnTypes();
      int t2 = args[1].getAllValidReturnTypes();
      int t3 = args[2].getAllValidReturnTypes();
      if((t1 & FPData.TYPE_STRING)==0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(
          cname, "1", FPData.convertTypeToString(t1), "string"));
      }
      else if((t2 & FPData.TYPE_STRING)==0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(
          cname, "2", FPData.convertTypeToString(t2), "string"));
      }
      else if((t3 & FPData.TYPE_STRING)==0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(
          cname, "3", FPData.convertTypeToString(t3), "string"));
      }
      else
        rv = true;
    
    }
    return rv;
  }
  
  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPData rv = FPData.NULL_STRING;
    // All three arguments are computed before any null check, so each one is evaluated even when
    // the first argument alone decides the result.
    FPData d1 = args[0].computeValue(context);
    FPData d2 = args[1].computeValue(context);
    FPData d3 = args[2].computeValue(context);
    
    // A null source returns a null string whatever the other two arguments hold.
    if(d1.isNull()) {
      return rv;
    }
    // The source FPData itself is returned here, with no conversion to a string and back.
    if (d2.isNull()) {
      // doesn't need to substitute
      return d1;
    }

    String s1 = d1.getValueAsString();
    String s2 = d2.getValueAsString();
    // A null replacement leaves s3 as "", so replaceString always receives a non-null replacement.
    String s3 = "";
    if (!d3.isNull()) {
      s3 = d3.getValueAsString();
    }
    String result = StringUtil.replaceString(s1, s2, s3);
    rv=FPData.create(result);
    return rv;
  }
}
