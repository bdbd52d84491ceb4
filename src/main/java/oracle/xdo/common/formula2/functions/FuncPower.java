package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

public class FuncPower extends NumericOperator {
  public FuncPower() {
  }

  public String getName() {
    return "^";
  }

  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPData a1 = args[0].computeValue(context);
    FPData a2 = args[1].computeValue(context);
    FPData rdata;
    if (a1.isNull() || a2.isNull()) {
      return FPData.NULL_NUMERIC;
    }

    if (a1.canReturnType(1)
      && a2.canReturnType(1)) {

      BigDecimal result = a1.getValueAsBigDecimal().pow((int)a2.getValueAsLong());
      rdata = FPData.create(result);
    }
    else
      rdata = FPData.NULL_NUMERIC;
    return rdata;
  }
}
