/*
 * Logical operator registered as "or"; its behaviour comes from LogicalOperator.
 */
package oracle.xdo.common.formula2.functions;

public class FuncOr extends LogicalOperator {
  public FuncOr() {
    
  }

  public String getName() {
    return "or";
  }
}
