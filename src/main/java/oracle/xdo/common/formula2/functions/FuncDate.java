package oracle.xdo.common.formula2.functions;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;

/**
 * date(&lt;string>), date(&lt;string>,&lt;string>), or <br>
 * date(&lt;num>,&lt;string>,&lt;string>).<br>
 * date(&lt;string>) takes the first well formatted date string and returns
 * the corresponding date. This is lozalite based conversion.<br>
 * For example, &quot;28-Jun-2005&quot; is converted
 * to a date value 2005/6/28, &quot;2005.6.28&quot; is converted
 * to a date value 2005/6/28 and &quot;26.6.28&quot; is invalid.<br>
 * date(&lt;string>,  &lt;string>) takes the 1st parameter as the 
 * date string and the 2nd parameter as the specified date pattern of the 1st parameter. 
 * This pattern follows the java.text.SimpleDateFormat pattern.  For example,<br>
 * - date(&quot;12.2.23&quot;,  &quot;YY.M.dd&quot;) -&gt; 12-Feb-2023<br>
 * - date(&quot;2023.feb.12&quot;,  &quot;YYYY.MMM.dd&quot;) -&gt; 12-Feb-2023<br>
 * - date(&quot;2023-Feb-12&quot;,  &quot;YYYY-MMM-dd&quot;) -&gt; 12-Feb-2023<br>
 * date(&lt;num>,  &lt;string>, &lt;string>) takes the 1st parameter asnumber, 
 * the 2nd parameter as the specified date pattern of the 1st parameter and the 3rd parameter 
 * as the locale name.  For example,<br>
 * - date(20230212,  &quot;YYYYMMdd&quot;, &quot;en&quot;) -&gt; 12-Feb-2023<br>
 *
 */
public class FuncDate implements FPFunction
{
  public String getName()
  {
    return "date";
  }
  
  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.TYPE_DATE;
  }

  public boolean validate(FPParameter[] args,
                          int expectedReturnType,
                          Vector errors)
  {
    String cname = getName();
    if(args.length < 1 || args.length > 3)
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_PARAMS
                       .getMessage(cname, String.valueOf(args.length), "1 - 3") );
      return false;
    }
    if((expectedReturnType & FPData.TYPE_DATE) == 0)
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_RETTYPE
                       .getMessage(cname, FPData.convertTypeToString(expectedReturnType), "date") );
      return false;
    }
    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    FPData result = FPData.NULL_TIME;

    FPData rdata1 = args[0].computeValue(context);
    if (rdata1.isNull())
      return result;

    String pattern = null;
    Locale locale = null;

    if (args.length > 1)
    {
      FPData rdata2 = args[1].computeValue(context);
      if (!rdata2.isNull())
        pattern = rdata2.getValueAsString();
    }
    if (args.length > 2)
    {
      FPData rdata3 = args[2].computeValue(context);
      if (!rdata3.isNull())
        locale = LocaleUtil.getLocale(rdata3.getValueAsString());
    }

    if (locale == null)
      locale = context.getLocale();
    
    if (pattern == null)
    {
      // Simple date string format based parsing
      Date dt = rdata1.getValueAsDate(locale);
      if (dt != null)
        result = FPData.create(dt);
    }
    else
    {
      // With specific date format
      String sval = rdata1.getValueAsString();
      String upperPattern = pattern.toUpperCase();
      DateFormat df = null;
      Date dt = null;
      try
      {
        if ("LONG".equals(upperPattern))
          df = DateFormat.getDateInstance(DateFormat.LONG, locale);
        else if ("FULL".equals(upperPattern))
          df = DateFormat.getDateInstance(DateFormat.FULL, locale);
        else if ("MEDIUM".equals(upperPattern))
          df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        else if ("SHORT".equals(upperPattern))
          df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        else
          df = new SimpleDateFormat(pattern, locale);

        ParsePosition pp = new ParsePosition(0); 
        dt = df.parse(sval, pp);
        if (dt == null || pp.getIndex() == 0)
        {
          df.setLenient(true);
          dt = df.parse(sval, pp);
        }
        if (dt == null)
        {
          Logger.log(this, getName() + ": Failed to parse '" + sval +
                     "' to a date.", Logger.EXCEPTION );
        }
        else
          result = FPData.create(dt);
      }
      catch (Exception ex)
      {
        Logger.log(this, getName() + ": Failed to parse '" + sval +
                   "' to a date.", Logger.EXCEPTION );
      }
    }
    return result;
  }
}
