/*
 * Comparison operator registered under "!="; its behaviour comes from CompareOperator.
 */
package oracle.xdo.common.formula2.functions;

public class FuncNotEqual extends CompareOperator {
  public FuncNotEqual() {
    
  }

  public String getName() {
    return "!=";
  }
}
