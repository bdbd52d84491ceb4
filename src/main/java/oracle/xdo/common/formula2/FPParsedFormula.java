package oracle.xdo.common.formula2;

/**
 * A parsed formula, ready to be computed.
 */
public interface FPParsedFormula extends FPParameter
{
  /**
   * @return the variables of the formula, never null
   */
  public FPVariable[] getVariables();

  /**
   * @return the formula text
   */
  public String getFormula();
}
