/*
 * Aggregate function registered as "min"; its behaviour comes from MultiArgsFunction.
 */
package oracle.xdo.common.formula2.functions;

public class FuncMin extends MultiArgsFunction {
  public FuncMin() {
  }
  
  public String getName() {
    return "min";
  }

}
