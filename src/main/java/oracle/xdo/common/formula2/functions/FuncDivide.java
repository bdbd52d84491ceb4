/*
 * Evaluates the "/" operator: it computes both operands and takes the quotient from the NumberCalc
 * of the context, which must be a DefaultContext.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.formula2.impl.NumberCalc;

/**
 *  FPOp: "/"
 */
public class FuncDivide extends NumericOperator
{
  public String getName()
  {
    return "/";
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    FPData rdata = FPData.NULL_NUMERIC;

    FPData a1 = args[0].computeValue(context);
    FPData a2 = args[1].computeValue(context);
    NumberCalc nc = ((DefaultContext)context).getNumberCalc(); 

    if (a1.isNull() || a2.isNull())
      return rdata;

    // A null operand, or one that cannot be numeric, yields the numeric NULL rather than an error.
    if (a1.canReturnType(FPData.TYPE_NUMERIC) && a2.canReturnType(FPData.TYPE_NUMERIC)) {
      rdata = nc.divide(a1, a2);
    }

    return rdata;  
  }
}
