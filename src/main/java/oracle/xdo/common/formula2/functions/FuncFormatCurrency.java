/*
 * Provides format_currency, which turns a number into a string through
 * DefaultContext.formatCurrency using a currency code and a flag to show the symbol. validate
 * fixes the argument shapes before evaluation: a numeric amount, a string code and an optional
 * boolean. evaluate reads them in that order.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.log.Logger;

/**
 *   FuncFormatCurrency
 *   see FPFunction#validate and FPFunction#evaluate
 */
public class FuncFormatCurrency
  implements FPFunction
{
  public String getName()
  {
    return "format_currency";
  }

  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.TYPE_STRING;
  }

   public boolean validate(FPParameter[] args, int allPossibleExpectedReturnType, Vector errors)
  {
    String cname = "'" + getName() + "'";
    // Accepts two or three arguments; the third is the showSymbol flag.
    if(args.length < 2 || args.length > 3)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), "2 .. 3"));
      return false;
    }
    if ((allPossibleExpectedReturnType & FPData.TYPE_STRING) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, FPData.convertTypeToString(allPossibleExpectedReturnType), "string"));
      return false;
    }
    int t1 = args[0].getAllValidReturnTypes();
    if ((t1 & FPData.TYPE_NUMERIC) == 0)
    {
    errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "1", FPData.convertTypeToString(t1), "numeric"));
      return false;
    }
    int t2 = args[1].getAllValidReturnTypes();
    if ((t2 & FPData.TYPE_STRING) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "2", FPData.convertTypeToString(t2), "string"));
      return false;
    }

    if (args.length >= 3) { // (3) showSymbol
      int t3 = args[2].getAllValidReturnTypes();
      if ((t3 & FPData.TYPE_BOOLEAN) == 0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "3", FPData.convertTypeToString(t3), "boolean"));
        return false;
      }
    }

    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    FPData rv = FPData.NULL_STRING;
    FPData d1 = args[0].computeValue(context);

    String currCode = null; // (2) currCode
    boolean showSymbol = false; // (3) showSymbol

    // A null amount returns a null string without evaluating the other arguments.
    if (d1.isNull()) return rv;

    if (args.length >= 2) // (2) currCode
    {
      FPData d2 = args[1].computeValue(context);
      // A null currency code is passed on as null, and a null or missing flag counts as false.
      if (!d2.isNull()) { // support NULL
        currCode = d2.getValueAsString();
      }
    }
    if (args.length >= 3) // (3) showSymbol
    {
      FPData d3 = args[2].computeValue(context);
      if (!d3.isNull()) { // support NULL
        showSymbol = d3.getValueAsBoolean();
      }
    }

    try {
      // If the amount has no numeric form, or the cast or formatting throws, the result stays the
      // null string. The exception message is only logged at level 4, so callers never see the
      // failure.
      Number v = d1.getValueAsNumber();
      if (v != null) {
        DefaultContext dc = (DefaultContext)context;
        String s = dc.formatCurrency(v, currCode, showSymbol);
        rv = FPData.create(s);
      }
    }
    catch (Exception ex) {
      Logger.log(ex.getMessage(), Logger.EXCEPTION);
    }
    return rv;
  }
}
