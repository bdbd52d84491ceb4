/*
 * Aggregate function registered as "max"; its behaviour comes from MultiArgsFunction.
 */
package oracle.xdo.common.formula2.functions;

public class FuncMax extends MultiArgsFunction {
  public FuncMax() {
  }
  
  public String getName() {
    return "max";
  }
}
