package oracle.xdo.common.formula2.functions;

/**
 * AND operator. Implemented as &lt;exp> &amp;&amp; &lt;exp><br>
 * AND operator is left associative :<br>
 * X=1 AND Y=2 AND Z=3 => ((X=1 && Y=2) && Z=3
 *
 */
public class FuncAndOp extends LogicalOperator
{
  public String getName()
  {
    return "&&";
  }
}
