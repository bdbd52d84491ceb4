/*
 * Implements ltrim: computes its one argument, returns a string NULL for a NULL, and otherwise
 * removes leading whitespace from the value's string form.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

/**
 * ltrim(&lt;string>): the string without leading blanks.
 */
public class FuncLTrim extends StringFunctions {
  public String getName() {
    return "ltrim";
  }

  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPData d1 = args[0].computeValue(context);
    if (d1.isNull()) {
      return FPData.NULL_STRING;
    }
    // Only the front is touched, so " a b " becomes "a b ".
    return FPData.create(d1.getValueAsString().stripLeading());
  }
}
