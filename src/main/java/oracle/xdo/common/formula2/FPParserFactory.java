package oracle.xdo.common.formula2;

import oracle.xdo.common.formula2.impl.FormulaParserImpl;

/**
 * Creates formula parsers.
 */
public class FPParserFactory
{
  /**
   * @return a new parser of the formula language
   */
  public static FPParser createFormulaParser()
  {
    return new FormulaParserImpl();
  }
}
