package oracle.xdo.common.formula2.functions;

public class FuncGT extends CompareOperator
{
  public String getName()
  {
    return ">";
  }
}
