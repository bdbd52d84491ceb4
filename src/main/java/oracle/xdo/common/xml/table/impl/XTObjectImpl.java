package oracle.xdo.common.xml.table.impl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import oracle.xdo.XDOException;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.table.XTColumn;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.XTGroupByField;
import oracle.xdo.common.xml.table.XTGroups;
import oracle.xdo.common.xml.table.XTSortField;
import oracle.xdo.common.xml.table.XTTable;
import oracle.xdo.common.xml.table.XTView;
import oracle.xdo.common.xml.table.util.InternString;

/**
 * This is a base implementation of the XTTable interface.
 * Much of the routines implemented in the sub-class are being re-used
 * without any change.
 * This sub-class mostly only contains optimization for the backing
 * data structure and not the methods' logic.
 */
public class XTObjectImpl implements XTTable {
  protected XT2DTable<?> mTable; // Can store boolean, int, double, long, BigDecimal, String or Date object
  // Map the sort string to the XTSortIndex object
  protected HashMap<String, XTSortIndex> mSortIndexes;
  protected XTColumnManager mColumnMan; // Can be used because names are not allowed to change, at least for query result
  protected InternString mUniqueStr;  // For string comparison efficiency

  protected XTObjectImpl mParent;
  // No use for now, but just in case local specific parsing & comparison needs to be done
  protected Locale mLocale;
  protected TimeZone mTimeZone;

  protected Properties mProps;
  protected DefaultContext mFPContext;
  // Report specified parameters and summaries that are not columns in a particular view/group
  private Properties mRepParams = new Properties();
  private Properties mRepSummary = new Properties();

  // Handle from creating an XTViewImpl object from an already created
  // parent XTViewImpl or XTTableImpl object.
  public XTView createViewWithFilterAndSortBy(String filter,
                                              XTSortField[] sortItems)
           throws XDOException {
    XTViewImpl result = new XTViewImpl(this, mLocale, mTimeZone);
    if (filter != null) {
      result.filterBy(filter);
    }
    if (sortItems != null && sortItems.length > 0) {
      result.sortBy(sortItems);
    }
    return result;
  }

  public XTView createViewWithFilter(String filter)
           throws XDOException {
    XTViewImpl result = new XTViewImpl(this, mLocale, mTimeZone);
    result.filterBy(filter);
    return result;
  }

  public XTView createViewSortBy(XTSortField[] sortItems)
           throws XDOException {
    XTViewImpl result = new XTViewImpl(this, mLocale, mTimeZone);
    result.sortBy(sortItems);
    return result;
  }
  
  public XTView createView() throws XDOException {
    return new XTViewImpl(this, mLocale, mTimeZone);
  }

  /**
   * Check to see if any of the sort columns are a formula Column
   * @param sortItems
   * @return true if any of the sort columns are a formula Column
   */
  protected boolean hasFormulaSortItem(XTSortField[] sortItems) {
    for (int i = 0; i < sortItems.length; i++) {
      String colName = sortItems[i].getSortString();
      XTColumnInfo cInfo = mColumnMan.getColumnInfo(colName);
      if (cInfo == null) {
        return true; // Conservative, assume a formula sort or something wrong
      } else if (cInfo.getFormula() != null) {
        return true; // Hell yeah, a formula in the sort definition
      }
    }

    return false;
  }

  // Provide a way for sub-classes to do other type of record index translation
  protected int mapTableIndex(int idx, XT2DTable<?> tbl) { 
    return idx;
  }
  
  
  // Internal use to get some of the constructor parameter
  public InternString getIntern() {
    return mUniqueStr;
  }
  
  protected boolean hasFilter() { 
    return false;
  }
  
  public XTColumn getColumnByName(String colName) {
    return mColumnMan.getColumnInfo(colName);
  }

  /**
   * Get a column value stored in the XTTable object, tries to 
   * produce the requested return type, undefined behavior if
   * the column/row is out of range.
   * @param colObj the column object which is obtained using
   *               getColumnByName()
   * @param row the row number (0 base index)
   * @param type the return type of the value, may be null to return the
   *       raw value
   * @return a Java object containing the value :<br/>
   * <ul>
   * <li>String: String(interned)</li>
   * <li>Double: Double instance</li>
   * <li>Long: Long instance</li>
   * <li>Int: Integer instance</li>
   * <li>Boolean: Boolean instance</li>
   * <li>Date: Date instance</li>
   * </ul>
   *
   */
  public Object getValue(XTColumn colObj, int row, XTConstants.DTYPE type) {
    XTColumnInfo cinfo = (XTColumnInfo)colObj;
    Object result = null;
    int col = cinfo.getIndex();
    if (col < 0 && row < 0) {
      return result; // Undefined?
    }
    // Convert the internal type to the expected type
    XT2DTable<?> tbl = cinfo.get2DTable();
    // Get the record index from the prev. filtered table, if any,
    int newRow = mapTableIndex(row, tbl);
    if (col >= 0 && tbl != null) {
      result = tbl.getValue(newRow, col);
      
      // May need to check if formula, but assume that does not exists
      //   for a physical column index >= 0.
      //
      // Convert the type only if the column exists and not null
      if ((result != null) && (type != null)) {
        result = cinfo.convertValueAsType(result, type, getIntern(), mFPContext);
      }
    }
    return result;
  }
  
  public final boolean isEmptyOrNull(XTColumn colObj, int row) {
    return isEmptyOrNull(getValue(colObj, row, null));
  }
  
  private static final boolean isEmptyOrNull(Object v) {
    if (v != null) {
      if (v instanceof Double) {
        Double dv = (Double)v;
        return dv.isInfinite() || dv.isNaN();
      } else if (v instanceof String) {
        return ((String)v).length() == 0;
      }
      return false;
    }
    return true;
  }

  public String getValueAsString(XTColumn cinfo, int row) {
    return (String)getValue(cinfo, row, XTConstants.DTYPE.STRING);
   }

  /**
   * Get or create an XTSortIndex for the given set of XTSortItemImpl array.
   * This method is thread/isolate safe
   * @param sortItems
   * @return
   */
  protected synchronized XTSortIndex getOrBuildSortIndex(XTSortItemImpl[] sortItems) {
    XTSortIndex result = null;

    String sortKey = XTSortIndex.getKeyString(sortItems);
    if (mSortIndexes != null) {
      result = mSortIndexes.get(sortKey);
    } 
    
    if (result == null) {
      result = new XTSortIndex(this, sortItems, getLength()); // the sort itself is deferred to doSort()
      if (mSortIndexes != null) {
        mSortIndexes.put(sortKey, result); // Store it
      }
    }

    return result;
  }

  public int getLength() {
    return mTable.size();
  }

  // Implement abstract method from XTTable interface
  public XTColumnManager getColumnManager() {
    return mColumnMan;
  }

  public XTColumn[] getAllColumns() {
    return mColumnMan.getAllColumnInfo();
  }
  
  /**
   * Update the formula's variables to the new value identified by
   * the given row index.
   * @param fparser
   * @param row
   */
  protected void updateFormulaVariables(FPParser fparser, int row) {
    FPVariable[] vars = fparser.getVariables();
    for (int i = 0; i < vars.length; i++) {
      String name = vars[i].getName();
      // Set the new variable value
      XTColumnInfo cInfo = mColumnMan.getColumnInfo(name);
      if (cInfo != null) {
        Comparable<?> val = (Comparable<?>)getValue(cInfo, row, null);
        vars[i].setValue(FPData.createFromObject(val));
      } else { // Should not happen since we don't allow invalid formula
        vars[i].setValue(FPData.NULL);
      }
    }
  }
  
  protected final boolean isEmptyOrNull(FPParsedFormula f) {
    FPData fd = f.computeValue(mFPContext);
    if (fd != null) {
      return isEmptyOrNull(fd.getValue());
    }
    
    return true;
  }
  
  // The following formula computation should not be used repeatably
  // since this does not optimize the parsed token or the type.
  protected final Comparable<?> computeFormula(FPParsedFormula f, XTConstants.DTYPE type) {
    FPData fd = f.computeValue(mFPContext);
    if (fd != null) {
      if (type == null) {
        // The return type is really the return type of the parsed formula
        return (Comparable<?>)fd.getValue(); // Should be ok
      }
      
      switch (type) {
      case STRING:
        return mUniqueStr.intern(fd.getValueAsString());
      case DOUBLE:
        return new Double(fd.getValueAsBigDecimal().doubleValue());
      case LONG:
        return new Long(fd.getValueAsLong());
      case INT:
        return new Integer((int)fd.getValueAsLong());
      case BIGDECIMAL:
        return fd.getValueAsBigDecimal();
      case DATE:
        return fd.getValueAsDate();
      case BOOLEAN:
        return fd.getValueAsBoolean();
      }
    } else {
      // Just to keep the same behavior of XDTTable for now
      if (type == null) {
        return null;
      }

      switch (type) {
      case STRING:
        return "";
      case DOUBLE:
        return Double.NaN;
      case LONG:
        return XTConstants.LONG_ZERO;
      case INT:
        return XTConstants.INT_ZERO;
      case BIGDECIMAL:
        return BigDecimal.ZERO;
      case BOOLEAN:
        return Boolean.FALSE;
      case DATE:
        return null;
      }
    }

    return null;
  }
  
  protected FPParsedFormula getParsedFormula(FPParser fparser, String formula) {
    FPParsedFormula pf = null;
    if (formula != null && formula.length() > 0) {
      pf = fparser.parse(formula);
      // Need to check if parsing error
      String[] parseErrors = fparser.getParseErrors();
      if (parseErrors.length > 0) {
        Logger.log(this, "Parsing error for '" + formula + "':", Logger.EXCEPTION);
        for (int i = 0; i < parseErrors.length; i++) {
          Logger.log(this, "   " + parseErrors[i], Logger.EXCEPTION);
        }
        pf = null; // No parsed object to return
      }

      return pf;
    } else {
      return pf; // Same as null in this case
    }
  }

  /**
   * The default implementation just does nothing.
   * @see oracle.xdo.common.xml.table.XTTable#createGroups(oracle.xdo.common.xml.table.XTGroupByField[], oracle.xdo.common.xml.table.XTConstants.SubGrouping)
   */
  public XTGroups createGroups(XTGroupByField[] groupByFields,
                               XTConstants.SubGrouping sg) throws XDOException {
    // No operation by default
    return null;
  }

  /**
   * OPTIONAL, this is IRXDataTable specific and not part of the interface
   * @param props
   */
  protected void setReportParamProperties(Properties props) {
    if (props != null) {
      mRepParams = props;
    }
  }
  /**
   * OPTIONAL, this is IRXDataTable specific and not part of the interface
   * @param props
   */
  protected void setReportSummaryProperties(Properties props) {
    if (props != null) {
      mRepSummary = props;
    }
  }
  /**
   * OPTIONAL, this is IRXDataTable specific and not part of the interface
   * @return
   */
  public Properties getReportParamProperties() {
    return mRepParams;
  }

  /**
   * OPTIONAL, this is IRXDataTable specific and not part of the interface
   * @return
   */
  public Properties getReportSummaryProperties() {
    return mRepSummary;
  }
}
