/*
 * Aggregate function registered as "sum"; its behaviour comes from MultiArgsFunction.
 */
package oracle.xdo.common.formula2.functions;

public class FuncSum extends MultiArgsFunction {
  public FuncSum() {
  }
  
  public String getName() {
    return "sum";
  }
}
