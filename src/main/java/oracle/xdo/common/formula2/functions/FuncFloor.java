/*
 * Registers floor as a NumericFunction using FuncCode.FLOOR, with mMaxNoOfArgument set to 2.
 */
package oracle.xdo.common.formula2.functions;

public class FuncFloor extends NumericFunction
{
  public FuncFloor()
  {
    mMaxNoOfArgument = 2;
    mFuncCode = FuncCode.FLOOR;
  }

  public String getName()
  {
    return "floor";
  }
}
