/*
 * Logical operator registered under "||"; its behaviour comes from LogicalOperator.
 */
package oracle.xdo.common.formula2.functions;

public class FuncOrOp extends LogicalOperator {
  public FuncOrOp() {
    
  }

  public String getName() {
    return "||";
  }
}
