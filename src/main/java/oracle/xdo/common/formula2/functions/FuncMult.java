/*
 * Implements binary multiplication by delegating the arithmetic to the NumberCalc held by the
 * evaluation context. Null or non-numeric operands produce a null numeric.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.formula2.impl.NumberCalc;

public class FuncMult extends NumericOperator {
  public FuncMult() {
  }

  public String getName() {
    return "*";
  }

  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPData a1 = args[0].computeValue(context);
    FPData a2 = args[1].computeValue(context);
    // The context must be a DefaultContext, and this cast runs before the null check, so even null
    // operands fail when given any other context type.
    DefaultContext dc =(DefaultContext) context;
    FPData rdata;
    NumberCalc nc = dc.getNumberCalc();
    if (a1.isNull() || a2.isNull()) {
      return FPData.NULL_NUMERIC;
    }

    if (a1.canReturnType(FPData.TYPE_NUMERIC)
      && a2.canReturnType(FPData.TYPE_NUMERIC)) {
      
      rdata = nc.mult(a1,a2);
    }
    else
      rdata = FPData.NULL_NUMERIC;
    return rdata;
  }
}
