package oracle.xdo.common.formula2;

/**
 * A parsed Groovy method or script.
 */
public interface FPParsedGroovy extends FPParsedFormula
{
  /**
   * @return the arguments of the method, set before computing
   */
  public FPVariable[] getParams();
}
