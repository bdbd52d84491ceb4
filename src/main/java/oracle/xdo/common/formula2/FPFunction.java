package oracle.xdo.common.formula2;

import java.util.Vector;

/**
 * A function or operator of the formula language.
 */
public interface FPFunction
{
  /**
   * @return the name the function is called by in a formula, e.g. "+" or "nvl"
   */
  public String getName();

  /**
   * @param args the arguments
   * @return the mask of all types (FPData.TYPE_*) the function can return
   */
  public int getAllValidReturnTypes(FPParameter[] args);

  /**
   * @param args the arguments
   * @param expectedReturnType the types (FPData.TYPE_* mask) the caller accepts
   * @param errors the messages of the errors found are added here
   * @return true if valid
   */
  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors);

  /**
   * @param context the computing context
   * @param args the arguments
   * @return the result
   */
  public FPData evaluate(FPContext context, FPParameter[] args);
}
