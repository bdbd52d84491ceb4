package oracle.xdo.common.formula2;

import java.util.Vector;

/**
 * An argument of a formula function: a part of the formula that gives a value.
 */
public interface FPParameter
{
  /**
   * @param context the computing context
   * @return the value
   */
  public FPData computeValue(FPContext context);

  /**
   * @param context the context, or null while parsing
   * @param expectedReturnType the types (FPData.TYPE_* mask) the caller accepts
   * @param errors the messages of the errors found are added here
   * @return true if valid
   */
  public boolean validate(FPContext context, int expectedReturnType, Vector errors);

  /**
   * @return the mask of all types (FPData.TYPE_*) the value can take
   */
  public int getAllValidReturnTypes();
}
