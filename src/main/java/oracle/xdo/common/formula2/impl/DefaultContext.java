package oracle.xdo.common.formula2.impl;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oracle.xdo.XDOException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.log.Logger;

/**
 * The context formulas are computed in: locale, time zone, number
 * arithmetic and formatting. It holds no database connection, so doPLSQL
 * refuses; a caller that has one hands in a subclass that runs it.
 * <p>
 * A mask of style 'O' is a database style mask: 9 0 G D L for numbers
 * (e.g. "9G999D99") and YYYY YY MONTH MON MM DD DAY DY HH24 HH12 HH MI SS AM PM
 * for dates (e.g. "DD-MON-YYYY"). A mask of any other style is a
 * java.text.DecimalFormat or SimpleDateFormat pattern.
 */
public class DefaultContext implements FPContext
{
  // database style date tokens, longest first, and their SimpleDateFormat forms
  private static final String[][] sDateTokens = {
    {"YYYY", "yyyy"}, {"MONTH", "MMMM"}, {"HH24", "HH"}, {"HH12", "hh"}, {"YY", "yy"},
    {"MON", "MMM"}, {"MM", "MM"}, {"DD", "dd"}, {"DAY", "EEEE"}, {"DY", "EEE"},
    {"HH", "hh"}, {"MI", "mm"}, {"SS", "ss"}, {"AM", "a"}, {"PM", "a"}
  };

  private Locale mLocale;
  private TimeZone mTimeZone;
  private NumberCalc mNumberCalc = new NumberCalc();

  public DefaultContext(Locale locale, TimeZone tz)
  {
    mLocale = locale;
    mTimeZone = tz;
  }

  public Locale getLocale()
  {
    return mLocale;
  }

  public TimeZone getTimeZone()
  {
    return mTimeZone;
  }

  public NumberCalc getNumberCalc()
  {
    return mNumberCalc;
  }

  /**
   * @return true if the computation is logged, that is at statement level
   */
  public boolean getEanbleRunLog()
  {
    return Logger.isEnabled(Logger.STATEMENT);
  }

  public void printLog(String msg)
  {
    Logger.log(this, msg, Logger.STATEMENT);
  }

  /**
   * There is no database here.
   * @throws XDOException always
   */
  public boolean doPLSQL(String plsql) throws XDOException
  {
    throw new XDOException("doplsql: the default context has no database connection");
  }

  /**
   * @param mask the mask, null for the locale's number format
   * @param tz not used for numbers
   * @param maskStyle 'O' for a database style mask, else a DecimalFormat pattern
   */
  public String formatNumber(Number value, String mask, String tz, char maskStyle)
  {
    NumberFormat nf;
    if (mask == null)
      nf = NumberFormat.getInstance(mLocale);
    else
      nf = new DecimalFormat(maskStyle == 'O' ? toDecimalPattern(mask) : mask,
                             DecimalFormatSymbols.getInstance(mLocale));
    return nf.format(value);
  }

  /**
   * @param mask the mask, null for the locale's medium date format
   * @param tz the time zone id, null for the context's
   * @param maskStyle 'O' for a database style mask, else a SimpleDateFormat pattern
   */
  public String formatDate(Date value, String mask, String tz, char maskStyle)
  {
    DateFormat df;
    if (mask == null)
      df = DateFormat.getDateInstance(DateFormat.MEDIUM, mLocale);
    else
      df = new SimpleDateFormat(maskStyle == 'O' ? toDatePattern(mask) : mask, mLocale);
    df.setTimeZone(tz == null ? mTimeZone : TimeZone.getTimeZone(tz));
    return df.format(value);
  }

  /**
   * Formats a date string; a string that is no date is returned as it is.
   */
  public String formatDate(String value, String mask, String tz, char maskStyle)
  {
    Date d = FPData.create(value).getValueAsDate(mLocale);
    return d == null ? value : formatDate(d, mask, tz, maskStyle);
  }

  /**
   * @param isoCode the ISO 4217 currency code, null for the locale's currency
   * @param showSymbol false to leave out the currency symbol
   */
  public String formatCurrency(Number value, String isoCode, boolean showSymbol)
  {
    NumberFormat nf = showSymbol ? NumberFormat.getCurrencyInstance(mLocale)
                                 : NumberFormat.getNumberInstance(mLocale);
    if (isoCode != null)
      nf.setCurrency(Currency.getInstance(isoCode));
    Currency currency = nf.getCurrency();
    if (currency != null && currency.getDefaultFractionDigits() >= 0)
    {
      nf.setMinimumFractionDigits(currency.getDefaultFractionDigits());
      nf.setMaximumFractionDigits(currency.getDefaultFractionDigits());
    }
    return nf.format(value);
  }

  // 9G999D99 -> #,##0.00 (a 9 after D is a digit that is always shown)
  private static String toDecimalPattern(String mask)
  {
    StringBuffer sb = new StringBuffer();
    boolean fraction = false;
    for (int i = 0; i < mask.length(); i++)
    {
      char c = Character.toUpperCase(mask.charAt(i));
      if (c == '9') sb.append(fraction ? '0' : '#');
      else if (c == 'G' || c == ',') sb.append(',');
      else if (c == 'D' || c == '.') { sb.append('.'); fraction = true; }
      else if (c == 'L') sb.append('\u00A4');
      else if (c == '0') sb.append('0');
      else if (Character.isLetter(c)) sb.append('\'').append(mask.charAt(i)).append('\'');
      else sb.append(mask.charAt(i));
    }
    return sb.toString();
  }

  // DD-MON-YYYY -> dd-MMM-yyyy
  private static String toDatePattern(String mask)
  {
    StringBuffer sb = new StringBuffer();
    String upper = mask.toUpperCase();
    int i = 0;
    next:
    while (i < mask.length())
    {
      for (int t = 0; t < sDateTokens.length; t++)
      {
        if (upper.startsWith(sDateTokens[t][0], i))
        {
          sb.append(sDateTokens[t][1]);
          i += sDateTokens[t][0].length();
          continue next;
        }
      }
      char c = mask.charAt(i++);
      if (c == '\'') sb.append("''");
      else if (Character.isLetter(c)) sb.append('\'').append(c).append('\'');
      else sb.append(c);
    }
    return sb.toString();
  }
}
