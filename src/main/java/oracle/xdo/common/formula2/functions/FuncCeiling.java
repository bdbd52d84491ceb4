package oracle.xdo.common.formula2.functions;

/**
 * Returns the smallest integer greater than or equal to the specified
 * 1st parameter, or to the number of digits specified in the 2nd parameter.
 *
 */
public class FuncCeiling extends NumericFunction
{
  public FuncCeiling()
  {
    this.mMaxNoOfArgument = 2;
    this.mFuncCode = FuncCode.CEIL;
  }

  public String getName()
  {
    return "ceiling";
  }
}
