/*
 * Binds the "==" operator name to the comparison logic in CompareOperator.
 */
package oracle.xdo.common.formula2.functions;

public class FuncEqual extends CompareOperator
{
  public String getName()
  {
    return "==";
  }
}
