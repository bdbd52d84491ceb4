/*
 * Logical negation operator named "!"; behaviour is inherited from LogicalOperator.
 */
package oracle.xdo.common.formula2.functions;

/**
 * Logical operator "!".
 *
 */
public class FuncBang extends LogicalOperator
{
  public String getName()
  {
    return "!";
  }
}
