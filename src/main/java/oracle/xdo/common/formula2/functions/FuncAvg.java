package oracle.xdo.common.formula2.functions;

/**
 * Computes the average of &lt;num>, &lt;num>, ...
 *
 */
public class FuncAvg extends MultiArgsFunction
{
  public String getName()
  {
    return "avg";
  }
}
