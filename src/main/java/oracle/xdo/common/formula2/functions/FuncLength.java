/*
 * Implements the one-argument length function, which counts the elements of an array or the
 * characters of a string and returns the count as a numeric value. validate accepts an argument
 * whose possible types include array or string, provided the caller accepts numeric. evaluate
 * returns a null numeric when the argument is null.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncLength 
  implements FPFunction {
  
  public FuncLength() {
  }
  
  public String getName() {
    return "length";
  }
  
  public int getAllValidReturnTypes(FPParameter[] args) {
    return FPData.TYPE_NUMERIC;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors) {
    boolean rv = false;
    String cname = "'"+getName()+"'";
    if(args.length!=1) {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length),"1"));
    }
    else if((expectedReturnType & FPData.TYPE_NUMERIC)==0) {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
        FPData.convertTypeToString(expectedReturnType), "numeric"));
    }
    else {
      
      int t1 = args[0].getAllValidReturnTypes();
      // The argument is rejected only when neither array nor string is possible, so an argument
      // that might be either one passes.
      if(((t1 & FPData.TYPE_ARRAY)==0)
          && ((t1 & FPData.TYPE_STRING)==0)) {
      
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(
          cname, "1", FPData.convertTypeToString(t1), "array|string"));
      }
      else
        rv = true;
    
    }
    return rv;
  }
  
  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPData rv = FPData.NULL_NUMERIC;
    FPData d1 = args[0].computeValue(context);
    
    if(d1.isNull()) {
      return rv;
    }
    
    long arrLng = 0;
    // The array test comes first, so an array value is counted by its elements and not by its
    // string form.
    if(d1.isArray()) {
      arrLng = d1.getArrayLength();
    }
    else {
      // string
      String s = d1.getValueAsString();
      // A null string from the conversion counts as length 0 instead of raising an exception.
      arrLng = s==null?0:s.length();
    }
    return FPData.create(new Long(arrLng));
  }
}
