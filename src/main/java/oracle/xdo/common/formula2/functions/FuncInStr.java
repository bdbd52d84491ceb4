/*
 * Implements the two-argument instr function, which returns the zero-based position of the second
 * string inside the first as a numeric value. validate runs before evaluate and records at most
 * one problem. That problem is a wrong argument count, a caller that cannot take a numeric result,
 * or an argument whose possible types exclude string. evaluate computes both arguments and returns
 * a null numeric if either one is null.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncInStr 
  implements FPFunction {
  
  public FuncInStr() {
  }
  
  public String getName() {
    return "instr";
  }
  
  public int getAllValidReturnTypes(FPParameter[] args) {
    return FPData.TYPE_NUMERIC;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors) {
    boolean rv = false;
    String cname = "'"+getName()+"'";
    // The type masks are checked only when there are exactly 2 arguments, so indexing args[0] and
    // args[1] further down cannot go out of bounds.
    if(args.length!=2) {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length),"2"));
    }
    else if((expectedReturnType & FPData.TYPE_NUMERIC)==0) {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
        FPData.convertTypeToString(expectedReturnType), "numeric"));
    }
    else {
      
      // getAllValidReturnTypes returns a bitmask of possible types, so a nonzero AND with
      // TYPE_STRING means the argument may be a string.
      int t1 = args[0].getAllValidReturnTypes();
      int t2 = args[1].getAllValidReturnTypes();
      if((t1 & FPData.TYPE_STRING)==0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(
          cname, "1", FPData.convertTypeToString(t1), "string"));
      }
      else if((t2 & FPData.TYPE_STRING)==0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(
          cname, "2", FPData.convertTypeToString(t2), "string"));
      }
      else
        rv = true;
    
    }
    return rv;
  }
  
  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPData rv = FPData.NULL_NUMERIC;
    FPData d1 = args[0].computeValue(context);
    FPData d2 = args[1].computeValue(context);
    
    if(d1.isNull()|| d2.isNull()) {
      return rv;
    }
    
    String s1 = d1.getValueAsString();
    String s2 = d2.getValueAsString();
    // String.indexOf returns -1 when the text is absent and 0 for an empty search string;
    // instr("hello","l") yields 2.
    int pos = s1.indexOf(s2);
    rv=FPData.create(new Long(pos));
    return rv;
  }
}
