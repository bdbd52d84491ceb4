package oracle.xdo.common.xml.table.impl;

import java.math.BigDecimal;

import oracle.xdo.common.xml.table.XTConstants;

/**
 * Sums (or counts) the values put into it in the given number type; null
 * values are left out.
 */
public class XTAggregator {
  private XTConstants.DTYPE mType;
  private XTConstants.Aggregation mAggr;
  private Number mResult;

  public XTAggregator(XTConstants.DTYPE type, XTConstants.Aggregation aggr) {
    mType = type;
    mAggr = aggr;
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
    default:
      mResult = Double.valueOf(0);
    }
  }

  public void put(Number value) {
    if (value == null) {
      return;
    }
    if (mAggr == XTConstants.Aggregation.COUNT) {
      value = Integer.valueOf(1);
    }
    switch (mType) {
    case BIGDECIMAL:
      BigDecimal bd = value instanceof BigDecimal ? (BigDecimal)value : BigDecimal.valueOf(value.doubleValue());
      mResult = ((BigDecimal)mResult).add(bd);
      break;
    case LONG:
      mResult = Long.valueOf(mResult.longValue() + value.longValue());
      break;
    case INT:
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
