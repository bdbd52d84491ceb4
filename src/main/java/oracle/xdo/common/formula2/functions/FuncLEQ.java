/*
 * Comparison operator registered under "<="; its evaluation and validation come from
 * CompareOperator.
 */
package oracle.xdo.common.formula2.functions;

public class FuncLEQ extends CompareOperator {
  public FuncLEQ() {
    
  }

  public String getName() {
    return "<=";
  }
}
