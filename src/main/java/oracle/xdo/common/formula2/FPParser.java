package oracle.xdo.common.formula2;

/**
 * Parses formulas.
 */
public interface FPParser
{
  /**
   * @param formula the formula text
   * @return the parsed formula, or null on a parse error
   */
  public FPParsedFormula parse(String formula);

  /**
   * @return the messages of the errors of the last parse, an empty array if none
   */
  public String[] getParseErrors();

  /**
   * @return the variables of the last parse, or of all parses when they are shared
   */
  public FPVariable[] getVariables();

  /**
   * @param share true to have one variable for each name in all formulas of this parser
   */
  public void setShareVariablesAmongFormula(boolean share);
}
