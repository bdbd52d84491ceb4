/*
 * Logical operator registered as "not"; its behaviour comes from LogicalOperator.
 */
package oracle.xdo.common.formula2.functions;

public class FuncNot extends LogicalOperator {
  public FuncNot() {
    
  }

  public String getName() {
    return "not";
  }
}
