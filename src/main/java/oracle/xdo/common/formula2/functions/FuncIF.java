package oracle.xdo.common.formula2.functions;

/**
 * if(condition, value-if-true, value-if-false): the function form of
 * the "?" operator.
 */
public class FuncIF extends FuncIfOp
{
  public String getName()
  {
    return "if";
  }
}
