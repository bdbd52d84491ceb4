package oracle.xdo.common.formula2.functions;

/**
 * AND operator. Implemented as case insensitive word in &lt;exp> &lt;exp><br>
 * AND operator is left associative :<br>
 * X=1 AND Y=2 AND Z=3 => ((X=1 and Y=2) and Z=3
 *
 */
public class FuncAnd extends LogicalOperator
{
  public String getName()
  {
    return "and";
  }
}
