/*
 * Provides format_number, which formats a numeric value as a string through
 * DefaultContext.formatNumber with an optional mask, time zone and mask style, in the same
 * argument layout as format_date. validate accepts one to four arguments, with a numeric first
 * argument and strings for the rest. evaluate reads the optional arguments only when present.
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
 *   FuncFormatNumber
 *   see FPFunction#validate and FPFunction#evaluate
 */
public class FuncFormatNumber
  implements FPFunction
{
  public String getName()
  {
    return "format_number";
  }

  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.TYPE_STRING;
  }

   public boolean validate(FPParameter[] args, int allPossibleExpectedReturnType, Vector errors)
  {
    String cname = "'" + getName() + "'";
    if(args.length < 1 || args.length > 4)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), "1 .. 4"));
      return false;
    }
    if ((allPossibleExpectedReturnType & FPData.TYPE_STRING) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, FPData.convertTypeToString(allPossibleExpectedReturnType), "string"));
      return false;
    }
    int t1 = args[0].getAllValidReturnTypes();
    // Only the numeric bit (1) is accepted for the value.
    if ((t1 & FPData.TYPE_NUMERIC) == 0)
    {
    errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "1", FPData.convertTypeToString(t1), "numeric"));
      return false;
    }
    if (args.length >= 2) { // (2) mask
      int t2 = args[1].getAllValidReturnTypes();
      if ((t2 & FPData.TYPE_STRING) == 0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "2", FPData.convertTypeToString(t2), "string"));
        return false;
      }
    }
    if (args.length >= 3) { // (3) timezone
      int t3 = args[2].getAllValidReturnTypes();
      if ((t3 & FPData.TYPE_STRING) == 0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "3", FPData.convertTypeToString(t3), "string"));
        return false;
      }
    }
    if (args.length >= 4) { // (4) maskStyle
      int t4 = args[3].getAllValidReturnTypes();
      if ((t4 & FPData.TYPE_STRING) == 0) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "4", FPData.convertTypeToString(t4), "string"));
        return false;
      }
    }

    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    FPData rv = FPData.NULL_STRING;
    FPData d1 = args[0].computeValue(context);

    String mask = null; // (2) mask
    String timezone = null; // (3) timezone
    // Defaults to 'O' when the fourth argument is missing, null or empty; otherwise the first
    // character of that argument is used.
    char   maskStyle = 'O'; // (4) maskStyle

    // A null value returns a null string before any optional argument is evaluated.
    if (d1.isNull()) return rv;

    if (args.length >= 2) { // (2) mask
      FPData d2 = args[1].computeValue(context);
      if (!d2.isNull()) { // support NULL
        mask = d2.getValueAsString();
      }
    }
    if (args.length >= 3) { // (3) timezone
      FPData d3 = args[2].computeValue(context);
      if (!d3.isNull()) { // support NULL
        // The time zone string goes to formatNumber unchanged, and null when absent.
        timezone = d3.getValueAsString();
      }
    }
    if (args.length >= 4) { // (4) maskStyle
      FPData d4 = args[3].computeValue(context);
      if (!d4.isNull()) { // support NULL
        String d4Str = d4.getValueAsString();
        if (d4Str != null && d4Str.length() > 0) {
          maskStyle = d4Str.charAt(0);
        }
      }
    }

    try {
      Number v = d1.getValueAsNumber();
      // A value with no numeric form leaves the null string as the result.
      if (v != null) {
        DefaultContext dc = (DefaultContext)context;
        String s = dc.formatNumber(v, mask, timezone, maskStyle);
        rv = FPData.create(s);
      }
    }
    catch (Exception ex) {
      // Errors from the cast or the formatting are logged at level 4 and swallowed, so the result
      // is then the null string.
      Logger.log(ex.getMessage(), Logger.EXCEPTION);
    }
    return rv;
  }
}
