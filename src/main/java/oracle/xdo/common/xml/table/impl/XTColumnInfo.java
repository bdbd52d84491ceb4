package oracle.xdo.common.xml.table.impl;

import java.math.BigDecimal;
import java.util.Locale;

import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.xml.table.XTColumn;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.util.InternString;

/**
 * A column: its name, the table and index that hold its values, and the
 * formula that computed them, if any.
 */
public class XTColumnInfo implements XTColumn {
  private String mName;
  private int mIndex;
  private XT2DTable<?> mTable;
  private FPParsedFormula mFormula;
  private XTConstants.DTYPE mIntendedType;

  XTColumnInfo(String name, int index, XT2DTable<?> table, FPParsedFormula formula, XTConstants.DTYPE type) {
    mName = name;
    mIndex = index;
    mTable = table;
    mFormula = formula;
    mIntendedType = type;
  }

  public String getName() {
    return mName;
  }

  public int getIndex() {
    return mIndex;
  }

  public XT2DTable<?> get2DTable() {
    return mTable;
  }

  public FPParsedFormula getFormula() {
    return mFormula;
  }

  /**
   * Sets the type the values of the column stand for (they may be stored as strings).
   */
  public void setIntendedType(XTConstants.DTYPE type) {
    mIntendedType = type;
  }

  public XTConstants.DTYPE getIntendedType() {
    return mIntendedType;
  }

  /**
   * Converts a stored value to the given type, the way formula results are converted.
   * @param value the stored value, not null
   * @param intern the pool strings are interned in
   * @param ctx the context whose locale date strings are read in, may be null
   */
  public Object convertValueAsType(Object value, XTConstants.DTYPE type,
                                   InternString intern, DefaultContext ctx) {
    if (value instanceof String && type == XTConstants.DTYPE.STRING) {
      return value;
    }
    FPData fd = FPData.createFromObject(value);
    switch (type) {
    case STRING:
      return intern.intern(fd.getValueAsString());
    case DOUBLE:
      return Double.valueOf(fd.getValueAsBigDecimal().doubleValue());
    case LONG:
      return Long.valueOf(fd.getValueAsLong());
    case INT:
      return Integer.valueOf((int)fd.getValueAsLong());
    case BIGDECIMAL:
      return fd.getValueAsBigDecimal();
    case DATE:
      return fd.getValueAsDate(ctx != null ? ctx.getLocale() : Locale.getDefault());
    case BOOLEAN:
      return fd.getValueAsBoolean();
    }
    return value;
  }
}
