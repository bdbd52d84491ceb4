/*
 * Implements the two-argument % operator and returns the remainder as a numeric value. validate
 * checks the argument count, that the caller accepts numeric, and that each operand may be
 * numeric, and it reports only the first failure. evaluate converts both operands with
 * getValueAsLong. It returns a null numeric when either operand is null or the divisor is zero.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncMod implements FPFunction {
  public FuncMod() {
  }

  public String getName() {
    return "%";
  }

  public int getAllValidReturnTypes(FPParameter[] args) {
    return FPData.TYPE_NUMERIC;
  }

  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPData a1 = args[0].computeValue(context);
    FPData a2 = args[1].computeValue(context);
    if (a1.isNull() || a2.isNull()) {
      return FPData.NULL_NUMERIC;
    }

    long v2 = a2.getValueAsLong();
    FPData rdata;
    // A zero divisor would throw ArithmeticException in long arithmetic, so that case maps to a
    // null numeric instead.
    if(v2!=0) {

      // Java's remainder takes the sign of the dividend: -7 % 3 gives -1, and 7 % -3 gives 1.
      rdata = FPData.create(new Long(a1.getValueAsLong() % v2));
    }
    else
      rdata = FPData.NULL_NUMERIC;
    return rdata;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors) throws XDORuntimeException {
    boolean rv = false;
    String cname = "'"+getName()+"'";
    if(args.length!=2) {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, 
        String.valueOf(args.length),"2"));
    }
    else if((expectedReturnType & FPData.TYPE_NUMERIC)==0) {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
        FPData.convertTypeToString(expectedReturnType), "numeric"));
    }
    else {
      int t1 = args[0].getAllValidReturnTypes();
      int t2 = args[1].getAllValidReturnTypes();
      // Operand 1 is checked before operand 2, so when both are wrong only operand 1 is reported.
      if((t1 & FPData.TYPE_NUMERIC)==0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, 
          "1", FPData.convertTypeToString(t1), "numeric"));
      }
      else if((t2 & FPData.TYPE_NUMERIC)==0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, 
          "2", FPData.convertTypeToString(t2), "numeric"));
      }
      else
        rv = true;
    
    }
    return rv;
  }
}
