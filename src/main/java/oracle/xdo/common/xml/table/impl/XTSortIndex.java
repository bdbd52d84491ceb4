package oracle.xdo.common.xml.table.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPParserFactory;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.table.XTConstants;

public class XTSortIndex {
  private int[] mSortIndex;
  private String mKeyStr; // Not really used for now
  private boolean mIsReady = false;
  private SortData mData;

  /**
   * Contain all the sort related variables
   */
  class SortData {
    private XTSortItemImpl[] mSortItems; // The sort order column
    private SortInfo[] mArray;     // The quick sort array
    private int mCount;            // Could be not the same as the array.length
    private FPParser mFParser;
    private XTColumnManager mColMan;
    private XTObjectImpl mView;

    SortData(XTObjectImpl view, XTSortItemImpl[] sortItems, int size) {
      mSortItems = sortItems;
      // Construct a formula parser for this data object.
      // This allows thread safe parsing and optimization during variable updates, and
      // tokenized parsed formula.
      mFParser = FPParserFactory.createFormulaParser();
      // Share the variables among all formulas parsed by this parser
      mFParser.setShareVariablesAmongFormula(true);

      mArray = new SortInfo[size];

      mView = view;
      // Create a column manager for the union of all columns that can be retrieved from a view
      mColMan = new XTColumnManager(null, mView.getColumnManager());

      // Constructing the XTSortItemImpl object does a lot of work, so reconstruct the object here with
      // the correct parameter before we do anything really.
      for (int i = 0; i < sortItems.length; i++) {
        // If this fails, create a new copy of the sort items instead of modifying the items
        sortItems[i].retrieveCInfoAndFormula(mColMan, mFParser, mView);
      }
    }

    /**
     * Start sorting this XTSortIndex
     * Input to this routine are the input parameters used to construct this
     * XTSortIndex object, and from the resulting evaluated data.
     * @return
     */
    protected int[] doSort(Locale loc) {
      if (mIsReady) {
        return mSortIndex;
      }
      int count = mView.getLength();

      for(int row = 0; row < count; row++) {
        // Update the parsed formula variables before evaluation
        mView.updateFormulaVariables(mFParser, row);

        Comparable<?>[] values = new Comparable[mSortItems.length];

        for (int col = 0; col < mSortItems.length; col++) {
          XTColumnInfo cInfo = mSortItems[col].getSortColumnInfo();
          FPParsedFormula f = mSortItems[col].getSortFormula();
          XTConstants.DTYPE vtype = mSortItems[col].getSortType();
          if (cInfo != null) {
            values[col] = (Comparable<?>)mView.getValue(cInfo, row, vtype);
          } else if (f != null) {
            // The next line compute the formula and convert to the
            // column type, if specified.
            values[col] = mView.computeFormula(f, vtype) ;
          }
        }

        add(values, row);
      }

      // Sort the rows added (mCount, not all of the array) using an instance of XTSComparator
      Arrays.sort(mArray, 0, mCount, new XTSComparator(loc));

      mSortIndex = new int[mCount];
      for (int i = 0; i < mCount; i++) {
        mSortIndex[i] = mArray[i].mIndex;
      }

      mArray = null; // Garbage it
      mIsReady = true; // Mark as ready to use

      return mSortIndex;
    }

    // Debug output of the sort data to a temporary CSV file
    private void print() {
      String CRLF = System.getProperty("line.separator");
      FileOutputStream fos = null;
      OutputStream os = null;

      try {
        // Need to close the FileOutputStream and its buffer
        File outFile = File.createTempFile(getClass().getName(), "_idx.csv");

        Logger.log(this, "Debug file for "+getClass().getName()+" is printed at '" +
                   outFile.getPath() + "'.", Logger.EXCEPTION);
        fos = new FileOutputStream(outFile);
        os = new BufferedOutputStream(fos);
        int len = mArray.length;
        StringBuilder sb = new StringBuilder();
        sb.append("Index");

        for (int col = 0; col < mSortItems.length; col++) {
          sb.append(",").append(mSortItems[col].getSortString());
        }

        sb.append(CRLF);
        os.write(sb.toString().getBytes());

        for (int row = 0; row < len; row++) {
          sb.setLength(0);
          sb.append(mSortIndex[row]); // Current row-id

          for (int col = 0; col < mSortItems.length; col++) {
            // Value
            sb.append(",").append(String.valueOf(mArray[row].mValues[col]));
          }
          sb.append(CRLF);
          os.write(sb.toString().getBytes());
        }

        os.close();
        os = null;
        fos = null;
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (fos != null) {
          try {
            fos.close();
          } catch (Exception e) {
            // silent
          }
        }

        if (os != null) {
          try {
            os.close();
          } catch (Exception e) {
            // silent
          }
        }
      }
    }

    /**
     * Add sort data into the quick-sort array list representation.
     * Each row in the array contain a list of values to be sorted and
     * the original record location.
     * @param values
     * @param idx
     */
    protected void add(Comparable<?>[] values, int idx) {
      // Sanity check to make sure we don't allocate outside the allowable array size
      if (mCount >= mArray.length) {
        throw new XDORuntimeException("XTSortIndex: number of items exceed specified array size of " +
                                      mArray.length);
      } else if (values.length != mSortItems.length) {
        throw new XDORuntimeException("XTSortIndex: number of item values (" +
                                      values.length + ") not the same as sort column (" +
                                      mSortItems.length + ").");
      }
      mArray[mCount++] = new SortInfo(values, idx);
    }
  }

  /**
   * Construct an XTSortIndex object to support sorting,
   * a) store the interested sort column information
   * b) allocate data storage for quick-sort
   * Do not do the actual sort, allow this step to be done off-line,
   *   and allow other XTSortIndex construction to be delayed because the
   *   quick sort does not allow partial sorting of the array.
   * @param view
   * @param sortItems
   * @param size
   *
   */
  public XTSortIndex(XTObjectImpl view, XTSortItemImpl[] sortItems, int size) {
    mKeyStr = XTSortIndex.getKeyString(sortItems); // Save the index key string
    mData = new SortData(view, sortItems, size); // Delay all of the work until doSort() is called
  }

  /**
   * Start sorting this XTSortIndex
   * @return
   */
  public int[] doSort(Locale loc) {
    if (mData != null && !mIsReady) {
      mData.doSort(loc);
      mData = null;  // Mark as ready to be GC'ed
    }

    return mSortIndex;
  }

  public int[] getSortIndex() {
    return mSortIndex;
  }
  
  public boolean isReady() {
    return mIsReady;
  }

  /**
   * The XTS Comparator
   */
  final class XTSComparator implements Comparator<SortInfo> {
    Collator mStrCollator;
    // An optional argument to construct an XTSComparator, REQUIRED if
    // the data array is sorting String column types.
    public XTSComparator(Locale loc) {
      if (loc != null) {
        mStrCollator = Collator.getInstance(loc);
      }
    }

    public int compare(SortInfo o1, SortInfo o2) {
      int rc = 0;
      if (mStrCollator == null) {
        for (int i = 0; i < o1.mValues.length; i++) {
          rc = mData.mSortItems[i].compare(o1.mValues[i], o2.mValues[i]);
          if (rc != 0) {
            return rc;
          }
        }

        return rc;
      } else {
        for (int i = 0; i < o1.mValues.length; i++) {
          rc = mData.mSortItems[i].compare(mStrCollator, o1.mValues[i], o2.mValues[i]);
          if (rc != 0) {
            break;
          }
        }

        return rc;
      }
    }
  }

  public static void main(String[] args) {
    // Dump the default collator rules to an XML file
    Locale loc = Locale.GERMAN;
    RuleBasedCollator collator = (RuleBasedCollator)Collator.getInstance();
  
    String CRLF = "\r\n";
    String rule = collator.getRules();
  
    StringBuffer sb = new StringBuffer();

    sb.append("<?xml version = '1.0' encoding = 'UTF-8'?>").append(CRLF);
    sb.append("<ROOT>").append(CRLF);
    sb.append("<DATA>").append(rule).append("</DATA>").append(CRLF);
    sb.append("</ROOT>").append(CRLF);

    FileOutputStream fos = null;
    OutputStream os = null;

    try {
      // Need to close the FileOutputStream and its buffer
      fos = new FileOutputStream("rule-german.xml");
      os = new BufferedOutputStream(fos);
      os.write(sb.toString().getBytes("UTF-8"));
      os.close();

      os = null;
      fos = null;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception e) {
          // silent
        }
      }

      if (os != null) {
        try {
          os.close();
        } catch (Exception e) {
          // silent
        }
      }
    }
  }
  
  private static final class SortInfo {
    Comparable<?>[] mValues;
    int mIndex;
    public SortInfo(Comparable<?>[] values, int idx) {
      mValues = values;
      mIndex = idx;
    }
  }

  /**
   * Get the string representation of the XTSortItemImpl[] that can be used as a key
   * @param SColumns
   * @return
   */
  public static String getKeyString(XTSortItemImpl[] SColumns) {
    StringBuilder sb = new StringBuilder();
    sb.append('{');

    for (int i = 0; i < SColumns.length; i++) {
      sb.append(SColumns[i].getKeyString());
      if (i < SColumns.length - 1) {
        sb.append(',');
      }
    }
    sb.append('}');

    return sb.toString();
  }

  public String getKeyString() {
    return mKeyStr;
  }
}
