package oracle.xdo.common.formula2;

/**
 * A named variable of a formula, set by the caller before computing.
 */
public interface FPVariable
{
  public String getName();

  public FPData getValue();

  public void setValue(FPData value);

  /**
   * @return the mask of all types (FPData.TYPE_*) the value can take
   */
  public int getAllValidReturnTypes();
}
