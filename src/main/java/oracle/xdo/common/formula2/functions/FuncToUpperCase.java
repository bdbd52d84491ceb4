package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;

/**
 * touppercase(&lt;string>): the string in upper case, by the locale of the context.
 */
public class FuncToUpperCase extends StringFunctions {
  public String getName() {
    return "touppercase";
  }

  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPData d1 = args[0].computeValue(context);
    if (d1.isNull()) {
      return FPData.NULL_STRING;
    }
    return FPData.create(d1.getValueAsString().toUpperCase(context.getLocale()));
  }
}
