package oracle.xdo.common.formula2;

/**
 * A list of FPFunction classes for the formula parser to register.
 */
public interface FPFunctionsListToRegister
{
  /**
   * @return the FPFunction classes
   */
  public Class[] getClasses();
}
