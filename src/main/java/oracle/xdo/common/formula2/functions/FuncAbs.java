/*
 * Absolute-value function named "abs"; all other behaviour comes from NumericFunction.
 */
package oracle.xdo.common.formula2.functions;

/**
 * Returns absolute value
 *
 */

public class FuncAbs
    extends NumericFunction
{
  public String getName()
  {
    return "abs";
  }
}
