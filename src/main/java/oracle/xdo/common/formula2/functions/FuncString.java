/*
 * Implements string: computes its one argument and returns its string form, or a string NULL when
 * the argument is NULL.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

/**
 * string(&lt;any>): the value as a string.
 */
public class FuncString extends StringFunctions {
  public String getName() {
    return "string";
  }

  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPData d1 = args[0].computeValue(context);
    if (d1.isNull()) {
      return FPData.NULL_STRING;
    }
    // A BigDecimal prints without an exponent, so 1E+3 gives "1000".
    return FPData.create(d1.getValueAsString());
  }
}
