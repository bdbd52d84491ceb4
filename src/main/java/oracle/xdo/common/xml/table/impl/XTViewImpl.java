/*
 * Presents a derived view over a parent table object: the view can filter the parent's rows by a
 * boolean column or formula, reorder them by sort fields, and add its own computed columns. The
 * view's own columns live in a private 2D table, while other reads map view rows to parent rows
 * through the sort and then the filter index. Formulas are bound to a row through
 * updateFormulaVariables before computeFormula is called. The view supports per-row calculation,
 * whole-view aggregation, formula and running-total columns, and a CSV dump of its rows.
 */
package oracle.xdo.common.xml.table.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import oracle.xdo.XDOException;
import oracle.xdo.common.formula2.FPContextFactory;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPParserFactory;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.xml.flatten.Utils;
import oracle.xdo.common.xml.table.XTColumn;
import oracle.xdo.common.xml.table.XTConstants.Aggregation;
import oracle.xdo.common.xml.table.XTConstants.DTYPE;
import oracle.xdo.common.xml.table.XTConstants.SortOrder;
import oracle.xdo.common.xml.table.XTSortField;
import oracle.xdo.common.xml.table.XTView;

public class XTViewImpl extends XTObjectImpl implements XTView {
  private FPParser mFParser;
  private int[] mSortIndex;
  private int[] mFilteredIndex;

  /**
   * Parsed formulas keyed by formula text, used only by calculate; failed parses are not stored,
   * so a bad formula is parsed again on every call.
   */
  private HashMap<String, FPParsedFormula> mCacheFormula = new HashMap<String, FPParsedFormula>(4);

  /**
   * The parent supplies the properties, column manager, intern table and row count, while locale
   * and time zone drive a fresh formula context. The new table is sized to the parent's full
   * length, even when a filter later shortens the view.
   */
  protected XTViewImpl(XTObjectImpl parent, Locale loc, TimeZone tz) {
    mParent = parent;
    mProps = parent.mProps;
    mLocale = loc;
    mTimeZone = tz;
    mFPContext = (DefaultContext)FPContextFactory.createDefaultContext(loc.toString(), tz.getID());
    mFParser = FPParserFactory.createFormulaParser();
    mFParser.setShareVariablesAmongFormula(true);
    mTable = new XT2DTable(parent.getLength());
    mColumnMan = new XTColumnManager(mTable, mParent.getColumnManager());
    mUniqueStr = mParent.getIntern();
  }

  /**
   * The first lookup runs without the lock; on a miss it checks again under the lock, so two
   * threads asking for the same text parse it only once.
   */
  protected FPParsedFormula getParsedFormulaFromCache(String s) {
    FPParsedFormula pf = mCacheFormula.get(s);
    if (pf != null)
      return pf;

    synchronized(mCacheFormula) {
      pf = mCacheFormula.get(s);
      if (pf != null)
        return pf;

      pf = getParsedFormula(mFParser, s);
      if (pf != null)
        mCacheFormula.put(s, pf);

      return pf;
    }
  }

  /**
   * The new index replaces any earlier filter.
   */
  protected void filterBy(String filterStr) throws XDOException {
    mFilteredIndex = buildFilterIndex(filterStr);
  }

  /**
   * System.arraycopy into an XTSortItemImpl array throws ArrayStoreException unless every element
   * is an XTSortItemImpl.
   */
  protected void sortBy(XTSortField[] inSortItems) {
    XTSortItemImpl[] sortItems = new XTSortItemImpl[inSortItems.length];
    System.arraycopy(inSortItems, 0, sortItems, 0, inSortItems.length);

    mSortIndex = null;
    XTSortIndex sortObj = null;
    // A filtered view or a formula sort key needs a sort over this view's own rows; otherwise the
    // parent's sort index can be reused and shared.
    if (hasFilter() || hasFormulaSortItem(sortItems)) {
      sortObj = getOrBuildSortIndex(sortItems);
    } else {
      sortObj = mParent.getOrBuildSortIndex(sortItems);
    }

    // Locking the sort object lets one thread sort while others wait and then read the finished
    // index. Only the property value "language" (any case) selects locale-aware string comparison;
    // the default "codepoint" passes a null locale.
    synchronized(sortObj) {
      if (!sortObj.isReady()) {
        boolean useLocale = false;
        if (mProps != null) {
          useLocale = "language".equalsIgnoreCase(mProps.getProperty("xdoxt-str-sort-opts", "codepoint"));
        }
        mSortIndex = sortObj.doSort(useLocale ? mLocale : null);
      } else {
        mSortIndex = sortObj.getSortIndex();
      }
    }
  }
  
  public Number calculateAggregation(String formulaOrColumn,
                                     Aggregation aggr,
                                     DTYPE type) throws XDOException   {
    Number result = null;
    // LONG and INT are accepted as well, even though the message names only DOUBLE and BIGDECIMAL.
    if (type != DTYPE.DOUBLE && type != DTYPE.BIGDECIMAL && type != DTYPE.LONG && type != DTYPE.INT)
      throw new XDOException("Invalid running total type '" + type + "' for aggregation '" + aggr + "', must be DOUBLE or BIGDECIMAL.");

    // A column name takes precedence; only text that is not a column is parsed as a formula, and
    // that parse bypasses the cache.
    XTColumnInfo cInfo = mColumnMan.getColumnInfo(formulaOrColumn);
    FPParsedFormula formula = null;
    if (cInfo == null && formulaOrColumn != null)
      formula = getParsedFormula(mFParser, formulaOrColumn);
    
    // A null or unparsable argument is still valid for COUNT and yields the view's row count. For
    // example, a view filtered to 12 rows gives 12, or 12.0 for DOUBLE. Any other aggregation
    // throws.
    if (formula == null && cInfo == null) {
      if (aggr == Aggregation.COUNT) {
        switch(type) {
        case LONG:
          result = new Long(getLength());
          break;
        case INT:
          result = new Integer(getLength());
          break;
        case BIGDECIMAL:
          result = new BigDecimal(getLength());
          break;
        default:
          // Double/String/Others
          result = new Double(getLength());
        }
        return result;
      } else {
        throw new XDOException("Failed to parse formula '" + formulaOrColumn + "' for aggregation '" + aggr + "'.");
      }
    }

    int tblLng = getLength();
    // COUNT counts only the non-empty values: 5 rows with 2 empty values give 3.
    if (aggr == Aggregation.COUNT) {
      int count = 0;
      for (int row = 0; row < tblLng; row++) {
        boolean isEmptyOrNull;
        if (formula == null) {
          isEmptyOrNull = isEmptyOrNull(cInfo, row);
        } else {
          updateFormulaVariables(mFParser, row);
          isEmptyOrNull = isEmptyOrNull(formula);
        }

        if (!isEmptyOrNull)
          count++;
      }
      switch(type) {
      case LONG:
        result = new Long(count);
        break;
      case INT:
        result = new Integer(count);
        break;
      case BIGDECIMAL:
        result = new BigDecimal(count);
        break;
      default:
        // Double/String/Others
        result = new Double(count);
      }
    } else {
      // Every other aggregation feeds each row's value, taken from the column or computed from the
      // formula, into one accumulator of the requested type.
      XTAggregator aggre = new XTAggregator(type, aggr);
      for (int row = 0; row < tblLng; row++) {
        Number val;
        if (formula == null) {
          val = (Number)getValue(cInfo, row, type);
        } else {
          updateFormulaVariables(mFParser, row);
          val = (Number)computeFormula(formula, type);
        }
        aggre.put(val);
      }
      result = aggre.getResult();
    }
    return result;
  }

  /**
   * Create a column with formula based on <b>CURRENT</b> view, don't consider any sort/filter.
   * @param name
   * @param formulaStr
   * @param type
   * @return newly created column
   * @throws XDOException when error
   */
  public XTColumn createFormulaColumn(String name, String formulaStr, DTYPE type) throws XDOException    {
    // Parsed directly rather than through the cache.
    FPParsedFormula formula = getParsedFormula(mFParser, formulaStr);
    if (formula == null) {
      throw new XDOException("Failed to parse formula '" + formulaStr + "' for column '" + name + "'.");
    }

    XTColumnInfo cinfo = mColumnMan.createColumnInfo(name, formula, type);
    // A null result means the name is already taken.
    if (cinfo == null) {
      throw new XDOException("Unable to create a new column '" + name + "' due to name conflic.");
    }
    int tblLng = getLength();
    int col = cinfo.getIndex();
    for (int row = 0; row < tblLng; row++) {
      updateFormulaVariables(mFParser, row);
      // Results go into this view's own table at the view row index, one value per row.
      mTable.setValue(row, col, computeFormula(formula, type));
    }

    return cinfo;
  }

  /**
   * Create a running total column based on <b>CURRENT</b> view, don't consider any sort/filter.
   * @param colName
   * @param formulaStr
   * @param type
   * @return newly created column
   * @throws XDOException when error
   */
  public XTColumn createRunningTotalColumn(String colName, String formulaStr, DTYPE type) throws XDOException    {
    // The running total is written as values of the same type, so only the two fractional types
    // are allowed.
    if (type != DTYPE.DOUBLE && type != DTYPE.BIGDECIMAL)
      throw new XDOException("Invalid running total type '" + type + "' for column '" + colName + "', must be DOUBLE or BIGDECIMAL.");

    XTColumnInfo cInfo = mColumnMan.getColumnInfo(formulaStr);
    FPParsedFormula formula = null;
    if (cInfo == null)
      formula = getParsedFormula(mFParser, formulaStr);

    if (formula == null && cInfo == null)
      throw new XDOException("Failed to parse formula '" + formulaStr + "' for column '" + colName + "'.");

    // The formula is null when the source is an existing column.
    XTColumnInfo resultCInfo = mColumnMan.createColumnInfo(colName, formula, type);
    if (resultCInfo == null)
      throw new XDOException("Unable to create a new column '" + colName + "' due to name conflic.");

    int tblLng = getLength();
    int col = resultCInfo.getIndex();
    XTAggregator aggre = new XTAggregator(type, Aggregation.SUM);
    for (int row = 0; row < tblLng; row++) {
      Number val;
      if (formula == null) {
        val = (Number)getValue(cInfo, row, type);
      } else {
        updateFormulaVariables(mFParser, row);
        val = (Number)computeFormula(formula, type);
      }
      aggre.put(val);

      // The sum so far is written after each row. Source values 3, 5 and 2 give 3, 8 and 10.
      mTable.setValue(row, col, aggre.getResult());
    }

    return resultCInfo;
  }

  public Object calculate(int row, String formulaStr, DTYPE type) throws XDOException  {
    // Cached, so repeated calls with the same text across rows parse it once.
    FPParsedFormula formula = getParsedFormulaFromCache(formulaStr);
    if (formula == null) {
      throw new XDOException("Failed to parse formula '" + formulaStr + "'.");
    }
    updateFormulaVariables(mFParser, row);
    return computeFormula(formula, type);
  }

  public String calculateAsString(int row, String formulaStr) throws XDOException  {
    // The cast relies on computeFormula returning a String for DTYPE.STRING.
    return (String)calculate(row, formulaStr, DTYPE.STRING);
  }

  protected int[] buildFilterIndex(String filterStr)  throws XDOException {
    // Sized to the parent's row count as an upper bound, then trimmed at the end.
    int[] arr = new int[mParent.getLength()];
    FPParser fparser = null;
    XTColumnInfo cInfo = getColumnManager().getColumnInfo(filterStr);
    FPParsedFormula formula = null;
    if (cInfo == null) {
      // A separate parser is used here, so binding rows for the filter leaves the variables bound
      // on mFParser unchanged.
      fparser = FPParserFactory.createFormulaParser();
      fparser.setShareVariablesAmongFormula(true);
      formula = getParsedFormula(fparser, filterStr);
    }

    if (formula == null && cInfo == null) {
      throw new XDOException("Failed to parse formula '" + filterStr + "'.");
    }

    int tblLng = mParent.getLength();
    int arrIdx = 0;
    // Rows are numbered in the parent's indexing. Only a TRUE result keeps a row; false and null
    // drop it. With 5 parent rows where only rows 1 and 3 are true, the result is [1, 3].
    for (int row = 0; row < tblLng; row++) {
      Boolean val;
      if (formula == null) {
        val = (Boolean)getValue(cInfo, row, DTYPE.BOOLEAN);
      } else {
        updateFormulaVariables(fparser, row);
        val = (Boolean)computeFormula(formula, DTYPE.BOOLEAN);
      }
      if (val != null && val)
        arr[arrIdx++] = row;
    }

    return Arrays.copyOf(arr, arrIdx);
  }

  private void print(File f) {
    String CRLF = System.getProperty("line.separator");
    try {
      File outFile = new File(Utils.getBasename(f.getCanonicalPath(), false) + "_view.csv");
      PrintWriter pw = new PrintWriter(new BufferedOutputStream(new FileOutputStream(outFile), 32768));
      int len = getLength();
      XTColumn[] colInfos = getAllColumns();
      pw.append("Row").append(",").append("Index");
      for (int col = 0; col < colInfos.length; col++) {
        pw.append(",").append(colInfos[col].getName());
      }
      pw.append(CRLF);
      for (int row = 0; row < len; row++) {
        pw.append(String.valueOf(row)).append(",I").append(String.valueOf(transformIndex(row)));
        for (int col = 0; col < colInfos.length; col++) {
          String result = (String)getValue(colInfos[col], row, DTYPE.STRING);
          pw.append(",").append(Utils.cvsColumnValue(String.valueOf(result), '\"'));
        }
        pw.append(CRLF);
      }
      pw.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Applies the sort first and then the filter, so sort positions index into the filtered list.
   * With mSortIndex [2,0,1] and mFilteredIndex [4,7,9], view row 0 maps to 2, then to parent row
   * 9.
   */
  private int transformIndex(int i) {
    int newI = i;
    if (mSortIndex != null)
      newI = mSortIndex[i];
    if (mFilteredIndex != null)
      newI = mFilteredIndex[newI];
    return newI;
  }

  /**
   * The view's own table is indexed by view row directly. Any other table belongs further up, so
   * the row is resolved here and then handed to the parent, which may resolve it again through its
   * own chain.
   */
  protected int mapTableIndex(int idx, XT2DTable tbl) {
    if (tbl != mTable) {
      return mParent.mapTableIndex(transformIndex(idx), tbl);
    }
    return idx;
  }

  protected boolean hasFilter() {
    if (mFilteredIndex != null)
      return true;

    // Falls back to the inherited check, so a filter higher up also counts.
    return super.hasFilter();
  }

  /**
   * Timing harness: for each XML file argument it loads three columns, builds a filtered and
   * sorted view, and adds two formula columns. It then reports memory and elapsed time and writes
   * the view as CSV.
   */
  public static void main(String[] arg) {
    Runtime rt = Runtime.getRuntime();
    for (int i = 0; i < arg.length; i++) {
      long t1 = System.currentTimeMillis();
      XTTableImpl table = null;
      String fname = arg[i];
      File file = new File(fname);

      try {
        table = XTTableImpl.createTableFromXML(file, null, null, new String[]{"CALENDAR_YEAR", "AMOUNT_SOLD", "CUST_FIRST_NAME"});
        XTSortItemImpl[] sortItems = new XTSortItemImpl[2];
        sortItems[0] = new XTSortItemImpl("CALENDAR_YEAR", DTYPE.STRING, SortOrder.ASCENDING);
        sortItems[1] = new XTSortItemImpl("AMOUNT_SOLD", DTYPE.DOUBLE, SortOrder.ASCENDING);
        XTView view = table.createViewWithFilterAndSortBy("AMOUNT_SOLD * 2 > 1000.0", sortItems);

        view.createFormulaColumn("Test1", "AMOUNT_SOLD * 2", DTYPE.DOUBLE);
        // Test2's formula refers to Test1, which is why Test1 is created first.
        view.createFormulaColumn("Test2", "Test1 > 1000.0", DTYPE.BOOLEAN);
        // Collecting garbage and yielding before reading memory makes the used figure closer to
        // live data.
        rt.gc();
        Thread.yield();
        System.out.println("loadDataFromXML: Memory: max=" + rt.maxMemory()/1048576 + "MB, total=" + rt.totalMemory()/1048576 + "MB, free=" + rt.freeMemory()/1048576 + "MB, used=" + (rt.totalMemory()-rt.freeMemory())/1048576 + "MB.");
        System.out.println("XTView: Load & Sort '" + fname + "' in " + String.valueOf((System.currentTimeMillis() - t1) / 1000.0) + "Secs");

        ((XTViewImpl)view).print(file);
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      long t2 = System.currentTimeMillis();
      System.out.println("XTView: Complete '" + fname + "' in " + String.valueOf((t2 - t1) / 1000.0) + "Secs");
      System.out.println();

    }
  }

  @Override
  public int getLength() {
    // A filtered view is as long as its filter index; otherwise it has as many rows as the parent.
    if (mFilteredIndex != null)
      return mFilteredIndex.length;
    return mParent.getLength();
  }
}
