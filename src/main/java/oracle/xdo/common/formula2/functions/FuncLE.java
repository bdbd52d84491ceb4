/*
 * Comparison operator registered under the symbol "<"; its behaviour comes from CompareOperator.
 */
package oracle.xdo.common.formula2.functions;

public class FuncLE extends CompareOperator {
  public FuncLE() {
    
  }

  public String getName() {
    return "<";
  }
}
