package oracle.xdo.common.formula2.functions;

public class FuncGEQ extends CompareOperator
{
  public String getName()
  {
    return ">=";
  }
}
