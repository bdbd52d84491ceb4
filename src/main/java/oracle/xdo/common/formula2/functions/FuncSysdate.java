/*
 * Implements the zero-argument sysdate function. validate rejects any arguments and any caller
 * that cannot accept a date. evaluate returns a new date holding the current time on each call, so
 * two calls within one expression can differ.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Date;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncSysdate implements FPFunction {
  public FuncSysdate() {
  }
  
  public String getName() {
    return "sysdate";
  }
  
  public int getAllValidReturnTypes(FPParameter[] args) {
    return FPData.TYPE_DATE;
  }
  
  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors) {
    boolean rv = false;
    String cname = "'"+getName()+"'";
    // Arity is the only argument check, since there are no operands whose types could be tested.
    if(args.length!=0) {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length),"0"));
    }
    else if((expectedReturnType & FPData.TYPE_DATE)==0) {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
        FPData.convertTypeToString(expectedReturnType), "date"));
    }
    else
        rv = true;
    return rv;
  }
  
  public FPData evaluate(FPContext context, FPParameter[] args) {
    return FPData.create(new Date());
  }
}
