package oracle.xdo.common.formula2;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * A value of a formula and its type. A value converts to the other types
 * where it can: a string such as "12.5" is also numeric, "2005-06-28" is also
 * a date and "true" is also a boolean. The getters of a NULL return 0, "",
 * FALSE or null.
 */
public final class FPData
{
  public static final int TYPE_NUMERIC = 1;
  public static final int TYPE_STRING = 2;
  public static final int TYPE_BOOLEAN = 4;
  public static final int TYPE_DATE = 8;
  public static final int TYPE_ARRAY = 16;

  // subtypes of a numeric value, as NumberCalc reads them
  private static final int NUM_LONG = 0x80;
  private static final int NUM_DOUBLE = 0x100;
  private static final int NUM_BIGDECIMAL = 0x200;

  private static final String[] sTypeNames = {"numeric", "string", "boolean", "date", "array",
                                              "unknown", "void", "long", "double", "bigdecimal"};

  // The date forms a string is read in, tried before the locale's own forms
  private static final DateTimeFormatter[] sDateFormats = {
    dateFormat("uuuu-MM-dd'T'HH:mm:ss[.SSS][XXX]"),
    dateFormat("uuuu-MM-dd[ HH:mm[:ss]]"),
    dateFormat("uuuu.M.d"),
    dateFormat("uuuu/M/d"),
    dateFormat("d-MMM-uuuu")
  };

  /** A NULL of no type */
  public static final FPData NULL = new FPData(null, 0);
  public static final FPData NULL_NUMERIC = new FPData(null, TYPE_NUMERIC);
  public static final FPData NULL_STRING = new FPData(null, TYPE_STRING);
  public static final FPData NULL_BOOL = new FPData(null, TYPE_BOOLEAN);
  public static final FPData NULL_TIME = new FPData(null, TYPE_DATE);

  private final Object mValue;
  private final int mType;
  // The types a string value converts to, found on first use
  private int mStringTypes = -1;

  private FPData(Object value, int type)
  {
    mValue = value;
    mType = type;
  }

  private static DateTimeFormatter dateFormat(String pattern)
  {
    return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern)
      .toFormatter(Locale.ENGLISH);
  }

  //================ Static Methods =================

  public static FPData create(Long v)
  {
    return v == null ? NULL_NUMERIC : new FPData(v, TYPE_NUMERIC | NUM_LONG);
  }

  public static FPData create(Double v)
  {
    return v == null ? NULL_NUMERIC : new FPData(v, TYPE_NUMERIC | NUM_DOUBLE);
  }

  public static FPData create(BigDecimal v)
  {
    return v == null ? NULL_NUMERIC : new FPData(v, TYPE_NUMERIC | NUM_BIGDECIMAL);
  }

  /**
   * Integer, Short and BigInteger become a long, Float a double.
   */
  public static FPData create(Number v)
  {
    if (v == null || v instanceof BigDecimal) return create((BigDecimal) v);
    if (v instanceof Double || v instanceof Float) return create(Double.valueOf(v.doubleValue()));
    return create(Long.valueOf(v.longValue()));
  }

  public static FPData create(Boolean v)
  {
    return v == null ? NULL_BOOL : new FPData(v, TYPE_BOOLEAN);
  }

  public static FPData create(String v)
  {
    return v == null ? NULL_STRING : new FPData(v, TYPE_STRING);
  }

  public static FPData create(Date v)
  {
    return v == null ? NULL_TIME : new FPData(v, TYPE_DATE);
  }

  public static FPData create(Object[] v)
  {
    return v == null ? NULL : new FPData(v, TYPE_ARRAY);
  }

  /**
   * @param o a Number, Boolean, String, Date or array; any other object is
   *          taken as its string
   * @return the value, NULL for null
   */
  public static FPData createFromObject(Object o)
  {
    if (o == null) return NULL;
    if (o instanceof Number) return create((Number) o);
    if (o instanceof Boolean) return create((Boolean) o);
    if (o instanceof String) return create((String) o);
    if (o instanceof Date) return create((Date) o);
    if (o instanceof Object[]) return create((Object[]) o);
    if (o.getClass().isArray())
    {
      Object[] values = new Object[Array.getLength(o)];
      for (int i = 0; i < values.length; i++) values[i] = Array.get(o, i);
      return create(values);
    }
    return create(o.toString());
  }

  /**
   * @param mask a mask of types
   * @return the names of the types, e.g. "numeric|string"
   */
  public static String convertTypeToString(int mask)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < sTypeNames.length; i++)
    {
      if ((mask & (1 << i)) == 0) continue;
      if (sb.length() > 0) sb.append('|');
      sb.append(sTypeNames[i]);
    }
    return sb.length() == 0 ? "null" : sb.toString();
  }

  private static Number parseNumber(String s)
  {
    try
    {
      BigDecimal bd = new BigDecimal(s.trim());
      if (bd.scale() <= 0 && bd.precision() - bd.scale() < 19) return Long.valueOf(bd.longValue());
      return bd;
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  private static Date parseDate(String s, Locale locale)
  {
    s = s.trim();
    for (int i = 0; i < sDateFormats.length; i++)
    {
      try
      {
        TemporalAccessor t = sDateFormats[i].withLocale(locale)
          .parseBest(s, ZonedDateTime::from, LocalDateTime::from, LocalDate::from);
        if (t instanceof ZonedDateTime) return Date.from(((ZonedDateTime) t).toInstant());
        if (t instanceof LocalDateTime)
          return Date.from(((LocalDateTime) t).atZone(ZoneId.systemDefault()).toInstant());
        return Date.from(((LocalDate) t).atStartOfDay(ZoneId.systemDefault()).toInstant());
      }
      catch (DateTimeParseException e)
      {
        // try the next form
      }
    }
    for (int style = DateFormat.FULL; style <= DateFormat.SHORT; style++)
    {
      DateFormat df = DateFormat.getDateInstance(style, locale);
      df.setLenient(false);
      ParsePosition pp = new ParsePosition(0);
      Date d = df.parse(s, pp);
      if (d != null && pp.getIndex() == s.length()) return d;
    }
    return null;
  }

  //================ Instance Methods =================

  public boolean isNull()
  {
    return mValue == null;
  }

  public boolean isArray()
  {
    return mValue instanceof Object[];
  }

  /**
   * @return the type with the numeric subtype (long 0x80, double 0x100,
   *         BigDecimal 0x200); a string also has the types it converts to
   */
  public int getType()
  {
    return mValue instanceof String ? getStringTypes() : mType;
  }

  public String getTypeAsString()
  {
    return convertTypeToString(getType());
  }

  /**
   * @return the types the value converts to; a NULL is any of the scalar types
   */
  public int getAllValidReturnTypes()
  {
    if (mValue == null) return TYPE_NUMERIC | TYPE_STRING | TYPE_BOOLEAN | TYPE_DATE;
    if (mValue instanceof String) return getStringTypes();
    if (isArray()) return TYPE_ARRAY;
    return (mType & 0x1F) | TYPE_STRING;
  }

  public boolean canReturnType(int type)
  {
    return (getAllValidReturnTypes() & type) != 0;
  }

  private int getStringTypes()
  {
    if (mStringTypes < 0)
    {
      String s = (String) mValue;
      int types = TYPE_STRING;
      if (parseNumber(s) != null) types |= TYPE_NUMERIC;
      if ("true".equalsIgnoreCase(s.trim()) || "false".equalsIgnoreCase(s.trim()))
        types |= TYPE_BOOLEAN;
      if (parseDate(s, Locale.getDefault()) != null) types |= TYPE_DATE;
      mStringTypes = types;
    }
    return mStringTypes;
  }

  public Object getValue()
  {
    return mValue;
  }

  /**
   * @return the element idx of an array, null if there is none
   */
  public Object getValue(int idx)
  {
    if (!isArray()) return null;
    Object[] values = (Object[]) mValue;
    return idx >= 0 && idx < values.length ? values[idx] : null;
  }

  /**
   * @return the elements of an array, a scalar as a one element array, or null
   */
  public Object[] getValues()
  {
    if (mValue == null || isArray()) return (Object[]) mValue;
    return new Object[] {mValue};
  }

  public int getArrayLength()
  {
    return isArray() ? ((Object[]) mValue).length : 0;
  }

  public FPData getValueAsFPData(int idx)
  {
    return createFromObject(getValue(idx));
  }

  public String getValueAsString()
  {
    if (mValue == null) return "";
    if (mValue instanceof BigDecimal) return ((BigDecimal) mValue).toPlainString();
    if (isArray()) return Arrays.toString((Object[]) mValue);
    return mValue.toString();
  }

  /**
   * @return the number, a number read from a string, 1 or 0 for a boolean,
   *         the milliseconds of a date, or null if there is none
   */
  public Number getValueAsNumber()
  {
    if (mValue instanceof Number) return (Number) mValue;
    if (mValue instanceof String) return parseNumber((String) mValue);
    if (mValue instanceof Boolean) return Long.valueOf(((Boolean) mValue).booleanValue() ? 1 : 0);
    if (mValue instanceof Date) return Long.valueOf(((Date) mValue).getTime());
    return null;
  }

  public Number getValueAsNumber(int idx)
  {
    return getValueAsFPData(idx).getValueAsNumber();
  }

  public long getValueAsLong()
  {
    Number n = getValueAsNumber();
    return n == null ? 0 : n.longValue();
  }

  public double getValueAsDouble()
  {
    Number n = getValueAsNumber();
    return n == null ? 0.0 : n.doubleValue();
  }

  public BigDecimal getValueAsBigDecimal()
  {
    Number n = getValueAsNumber();
    if (n == null) return BigDecimal.ZERO;
    if (n instanceof BigDecimal) return (BigDecimal) n;
    if (n instanceof Double) return BigDecimal.valueOf(n.doubleValue());
    return BigDecimal.valueOf(n.longValue());
  }

  /**
   * @return a boolean, a string "true" (any case), or a number not 0
   */
  public Boolean getValueAsBoolean()
  {
    if (mValue instanceof Boolean) return (Boolean) mValue;
    if (mValue instanceof String) return Boolean.valueOf(((String) mValue).trim());
    return Boolean.valueOf(getValueAsDouble() != 0);
  }

  public Date getValueAsDate()
  {
    return getValueAsDate(Locale.getDefault());
  }

  /**
   * @param locale the locale of a date string
   * @return a date, a number as milliseconds, the first well formed date
   *         form of a string, or null
   */
  public Date getValueAsDate(Locale locale)
  {
    if (mValue instanceof Date) return (Date) mValue;
    if (mValue instanceof Number) return new Date(((Number) mValue).longValue());
    if (mValue instanceof String) return parseDate((String) mValue, locale);
    return null;
  }

  /**
   * @return the type and the value, for debugging
   */
  public String printInfo()
  {
    return "type=" + getTypeAsString() + ", value=" + toString();
  }

  public String toString()
  {
    return mValue == null ? "NULL" : getValueAsString();
  }
}
