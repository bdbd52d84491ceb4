/*
 * Provides format_date, which formats a date, or a string holding one, through
 * DefaultContext.formatDate with an optional mask, time zone and mask style. validate accepts one
 * to four arguments, with the first a date or string and the rest strings. evaluate reads the
 * optional arguments only when present and treats null as absent.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Date;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.log.Logger;

/**
 *   FuncFormatDate
 *   see FPFunction#validate and FPFunction#evaluate
 */
public class FuncFormatDate
  implements FPFunction
{
  public String getName()
  {
    return "format_date";
  }

  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.TYPE_STRING;
  }

   public boolean validate(FPParameter[] args, int allPossibleExpectedReturnType, Vector errors)
  {
    String cname = "'" + getName() + "'";
    // Positions are fixed (1 value, 2 mask, 3 time zone, 4 mask style), so giving a time zone
    // requires a mask argument before it.
    if(args.length < 1 || args.length > 4)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), " 1 .. 4"));
      return false;
    }
    if ((allPossibleExpectedReturnType & FPData.TYPE_STRING) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, FPData.convertTypeToString(allPossibleExpectedReturnType), "string"));
      return false;
    }
    int t1 = args[0].getAllValidReturnTypes();
    // Either the date bit (8) or the string bit (2) is enough for the value.
    if ((t1 & FPData.TYPE_DATE) == 0 && (t1 & FPData.TYPE_STRING) == 0)
    {
    errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "1", FPData.convertTypeToString(t1), "date/string"));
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
    // Mask style defaults to 'O' when the fourth argument is missing, null or empty.
    char   maskStyle = 'O'; // (4) maskStyle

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
        timezone = d3.getValueAsString();
      }
    }
    if (args.length >= 4) { // (4) maskStyle
      FPData d4 = args[3].computeValue(context);
      if (!d4.isNull()) { // support NULL
        String d4Str = d4.getValueAsString();
        if (d4Str != null && d4Str.length() > 0) {
          // Only the first character is kept; for example, "AB" gives 'A'.
          maskStyle = d4Str.charAt(0);
        }
      }
    }

    try {
      DefaultContext dc = (DefaultContext)context;
      // The value goes to the Date overload when its runtime type has the date or numeric bit (9 =
      // 8|1); anything else is passed in string form to the String overload.
      if ((d1.getType() & 9) != 0) {
        Date d1dt = d1.getValueAsDate();
        String s = dc.formatDate(d1dt, mask, timezone, maskStyle);
        rv = FPData.create(s);
      } else {
        String dstr = d1.getValueAsString();
        String s = dc.formatDate(dstr, mask, timezone, maskStyle);
        rv = FPData.create(s);
      }
    }
    catch (Exception ex) {
      // Any failure, including a context that is not a DefaultContext, is logged at level 4 and
      // leaves the null string as the result.
      Logger.log(ex.getMessage(), Logger.EXCEPTION);
    }
    return rv;
  }
}
