package oracle.xdo.common.scalable.xpath;

import static oracle.xdo.common.scalable.xpath.XPathParserConstants.*;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Number conversion, arithmetic and comparison of XPath values.
 * <br>
 * A number read from text is a Long when it is whole, a Double when its digits fit a double,
 * and a BigDecimal otherwise. An operation works in the widest type of its operands (Long,
 * Double, BigDecimal); a Long result that overflows becomes a BigDecimal, and a Long division
 * that is not exact becomes a Double.
 * <br>
 * Operation codes are XPathParser token kinds: 9 +, 10 -, 11 *, 33 div, 34 mod,
 * 12 =, 13 !=, 14 &lt;, 15 &lt;=, 16 &gt;, 17 &gt;=.
 */
public class NumericCalc
{
  /**
   * How results are typed.
   */
  public enum CalcOption
  {
    CO_FLEXIBLE  // Long, Double or BigDecimal, as above
  }

  private static final int LONG = 0;
  private static final int DOUBLE = 1;
  private static final int BIGDEC = 2;

  public NumericCalc(CalcOption option)
  {
  }

  /**
   * Converts a value to a number: numbers are kept, true is 1 and false 0, text is parsed;
   * null and text that is not a number give NaN.
   */
  public Number convertToNumber(Object v)
  {
    if (v instanceof Number)
      return (Number) v;
    if (v instanceof Boolean)
      return ((Boolean) v).booleanValue() ? 1L : 0L;
    if (v == null)
      return Double.NaN;
    BigDecimal bd;
    try {
      bd = new BigDecimal(String.valueOf(v).trim());
    } catch (NumberFormatException e) {
      return Double.NaN;
    }
    if (bd.scale() <= 0 && bd.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) >= 0
        && bd.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0)
      return bd.longValue();
    if (bd.precision() <= 15)
      return bd.doubleValue();
    return bd;
  }

  /**
   * Converts a value to a boolean: a number is true when it is neither 0 nor NaN, other values
   * when their text is not empty; null is false.
   */
  public Boolean convertToBoolean(Object v)
  {
    if (v == null)
      return Boolean.FALSE;
    if (v instanceof Boolean)
      return (Boolean) v;
    if (v instanceof BigDecimal)
      return ((BigDecimal) v).signum() != 0;
    if (v instanceof Number) {
      double d = ((Number) v).doubleValue();
      return d != 0 && !Double.isNaN(d);
    }
    return String.valueOf(v).length() > 0;
  }

  /**
   * Binary arithmetic: 9 +, 10 -, 11 *, 33 div, 34 mod.
   */
  public Object doOper(int op, Object v1, Object v2)
  {
    Number n1 = convertToNumber(v1);
    Number n2 = convertToNumber(v2);
    int kind = Math.max(kind(n1), kind(n2));
    if (kind == LONG) {
      long l1 = n1.longValue(), l2 = n2.longValue();
      try {
        switch (op) {
        case PLUS: return Math.addExact(l1, l2);
        case MINUS: return Math.subtractExact(l1, l2);
        case STAR: return Math.multiplyExact(l1, l2);
        case DIV: if (l2 != 0 && l1 % l2 == 0) return l1 / l2; break;
        case MOD: if (l2 != 0) return l1 % l2; break;
        }
      } catch (ArithmeticException e) {
        kind = BIGDEC;
      }
    }
    if (kind == BIGDEC && isFinite(n1) && isFinite(n2)
        && !((op == DIV || op == MOD) && toBigDecimal(n2).signum() == 0)) {
      BigDecimal b1 = toBigDecimal(n1), b2 = toBigDecimal(n2);
      switch (op) {
      case PLUS: return b1.add(b2);
      case MINUS: return b1.subtract(b2);
      case STAR: return b1.multiply(b2);
      case DIV: return b1.divide(b2, MathContext.DECIMAL128);
      case MOD: return b1.remainder(b2);
      }
    }
    double d1 = n1.doubleValue(), d2 = n2.doubleValue();
    switch (op) {
    case PLUS: return d1 + d2;
    case MINUS: return d1 - d2;
    case STAR: return d1 * d2;
    case DIV: return d1 / d2;
    case MOD: return d1 % d2;
    }
    throw new IllegalArgumentException("Unknown numeric operation " + op + ".");
  }

  /**
   * Unary arithmetic, 0 op v: 10 negates.
   */
  public Object doOper1(int op, Object v)
  {
    return doOper(op, 0L, v);
  }

  /**
   * Comparison: 12 =, 13 !=, 14 &lt;, 15 &lt;=, 16 &gt;, 17 &gt;=. Equality compares as booleans when
   * either value is a boolean, as numbers when either is a number, else as text; the others
   * compare as numbers. A null value compares false.
   */
  public Boolean doCompare(int op, Object v1, Object v2)
  {
    if (v1 == null || v2 == null)
      return Boolean.FALSE;
    boolean equality = (op == EQ || op == NEQ);
    int cmp;
    if (equality && (v1 instanceof Boolean || v2 instanceof Boolean)) {
      cmp = convertToBoolean(v1).compareTo(convertToBoolean(v2));
    } else if (equality && !(v1 instanceof Number) && !(v2 instanceof Number)) {
      cmp = String.valueOf(v1).compareTo(String.valueOf(v2));
    } else {
      Number n1 = convertToNumber(v1);
      Number n2 = convertToNumber(v2);
      if (Double.isNaN(n1.doubleValue()) || Double.isNaN(n2.doubleValue()))
        return op == NEQ;
      if (kind(n1) == LONG && kind(n2) == LONG)
        cmp = Long.compare(n1.longValue(), n2.longValue());
      else if (isFinite(n1) && isFinite(n2))
        cmp = toBigDecimal(n1).compareTo(toBigDecimal(n2));
      else
        cmp = Double.compare(n1.doubleValue(), n2.doubleValue());
    }
    switch (op) {
    case EQ: return cmp == 0;
    case NEQ: return cmp != 0;
    case LT: return cmp < 0;
    case LE: return cmp <= 0;
    case GT: return cmp > 0;
    case GE: return cmp >= 0;
    }
    throw new IllegalArgumentException("Unknown comparison " + op + ".");
  }

  private static int kind(Number n)
  {
    if (n instanceof BigDecimal)
      return BIGDEC;
    if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte)
      return LONG;
    return DOUBLE;
  }

  private static boolean isFinite(Number n)
  {
    return kind(n) != DOUBLE || Double.isFinite(n.doubleValue());
  }

  private static BigDecimal toBigDecimal(Number n)
  {
    switch (kind(n)) {
    case BIGDEC: return (BigDecimal) n;
    case LONG:   return BigDecimal.valueOf(n.longValue());
    default:     return BigDecimal.valueOf(n.doubleValue());
    }
  }
}
