/*
 * Implements binary subtraction through the context's NumberCalc. Null or non-numeric operands
 * return FPData.NULL, not a null numeric value.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.formula2.impl.NumberCalc;

public class FuncSubtract extends NumericOperator {
  public FuncSubtract() {
  }

  public String getName() {
    return "-";
  }

  public FPData evaluate(FPContext context, FPParameter[] args) throws XDORuntimeException {


    FPData a1 = args[0].computeValue(context);
    FPData a2 = args[1].computeValue(context);
    FPData rdata;
    if (a1.isNull() || a2.isNull()) {
      return FPData.NULL;
    }


    if (a1.canReturnType(FPData.TYPE_NUMERIC)
      && a2.canReturnType(FPData.TYPE_NUMERIC)) {

      // The DefaultContext cast happens only on this path, so null or non-numeric operands work
      // with any context type.
      NumberCalc nc =((DefaultContext)context).getNumberCalc();
      rdata = nc.subtract(a1,a2);
    }
    else
      rdata = FPData.NULL;

    return rdata;
  }

}
