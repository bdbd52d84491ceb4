/*
 * The constructor starts the sum at a zero of the Number class matching the type, put converts
 * each value to that class and adds it, and getResult returns the sum so far.
 */
package oracle.xdo.common.xml.table.impl;

import java.math.BigDecimal;

import oracle.xdo.common.xml.table.XTConstants;

/**
 * Sums the values put into it in the given number type; null values are left
 * out. Views count rows themselves.
 */
public class XTAggregator {
  private XTConstants.DTYPE mType;
  private Number mResult;

  public XTAggregator(XTConstants.DTYPE type, XTConstants.Aggregation aggr) {
    mType = type;
    switch (type) {
    case BIGDECIMAL:
      mResult = BigDecimal.ZERO;
      break;
    case LONG:
      mResult = XTConstants.LONG_ZERO;
      break;
    case INT:
      mResult = XTConstants.INT_ZERO;
      break;
    // DOUBLE and the non-numeric types (STRING, DATE, BOOLEAN) all sum as Double.
    default:
      mResult = Double.valueOf(0);
    }
  }

  public void put(Number value) {
    if (value == null) {
      return;
    }
    switch (mType) {
    case BIGDECIMAL:
      // An Integer 5 becomes BigDecimal.valueOf(5.0), that is 5.0 with scale 1.
      BigDecimal bd = value instanceof BigDecimal ? (BigDecimal)value : BigDecimal.valueOf(value.doubleValue());
      mResult = ((BigDecimal)mResult).add(bd);
      break;
    case LONG:
      mResult = Long.valueOf(mResult.longValue() + value.longValue());
      break;
    case INT:
      // intValue truncates, so 2.7 adds 2; a sum past the int range wraps.
      mResult = Integer.valueOf(mResult.intValue() + value.intValue());
      break;
    default:
      mResult = Double.valueOf(mResult.doubleValue() + value.doubleValue());
    }
  }

  public Number getResult() {
    return mResult;
  }
}
