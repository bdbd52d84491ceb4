/*
 * Implements the ^ operator. A fractional exponent goes through double Math.pow, while a whole
 * exponent uses exact BigDecimal.pow. Null or non-numeric operands give a null numeric.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.math.MathContext;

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

    if (a1.canReturnType(FPData.TYPE_NUMERIC)
      && a2.canReturnType(FPData.TYPE_NUMERIC)) {

      BigDecimal exp = a2.getValueAsBigDecimal();
      // stripTrailingZeros gives 2.0 a scale of 0, so it takes the BigDecimal path; 0.5 has scale
      // 1 and goes to Math.pow.
      if (exp.stripTrailingZeros().scale() > 0) {
        rdata = FPData.create(new Double(Math.pow(a1.getValueAsDouble(), exp.doubleValue())));
      } else {
        // a negative whole exponent divides, so it needs a precision
        int n = exp.intValue();
        // UNLIMITED keeps positive powers exact, for example 1.5^2 = 2.25. DECIMAL64 rounds
        // negative powers to 16 digits, for example 3^-1 = 0.3333333333333333.
        BigDecimal result = a1.getValueAsBigDecimal().pow(n, n < 0 ? MathContext.DECIMAL64 : MathContext.UNLIMITED);
        rdata = FPData.create(result);
      }
    }
    else
      rdata = FPData.NULL_NUMERIC;
    return rdata;
  }
}
