package oracle.xdo.common.xml.table.impl;

import java.text.Collator;

import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.XTSortField;

// This is define to improve the execution of a sort item definition.
// One optimization is to avoid getColumnInfo and FP.parse lookup for each data.
public class XTSortItemImpl implements XTSortField {
  XTConstants.SortOrder mSOrder;
  XTConstants.DTYPE mSortType;
  XTColumnInfo mSortColumnInfo;
  FPParsedFormula mSortFormula;
  String mSortColContent;
  String mKeyStr;
  
  public XTSortItemImpl(String sortString, XTConstants.DTYPE type, XTConstants.SortOrder sorder) {
    mSortColContent = sortString;
    mSortType = type;
    mSOrder = sorder;
  }
  
  // Implement XTSortField
  public String getSortString() {
    return mSortColContent;
  }

  public XTConstants.SortOrder getSortOrder() {
    return mSOrder;
  }

  public XTConstants.DTYPE getSortType() {
    return mSortType; // Always return the initial type
  }
  
  /**
   * Retrieve the XTColumnInfo from its view, and store information used during the sort
   * @param colMan
   * @param fParser
   * @param view
   */
  protected void retrieveCInfoAndFormula(XTColumnManager colMan, 
                                                   FPParser fParser,
                                                   XTObjectImpl view) {
    // Add a try to see if this is a column name first, then try as a formula
    XTColumnInfo cInfo = colMan.getColumnInfo(mSortColContent);
    if (cInfo != null) {
      mSortColumnInfo = cInfo;
    } else {
      FPParsedFormula fp = view.getParsedFormula(fParser, mSortColContent);
      if (fp != null) {
        // Remember for this sort group item how to find the formula
        mSortFormula = fp;
      } else {
        Logger.log(this, "Invalid column name or formula '" + mSortColContent + "'.", Logger.EXCEPTION);
      }
    }
  }

  public FPParsedFormula getSortFormula() {
    return mSortFormula;
  }

  public XTColumnInfo getSortColumnInfo() {
    return mSortColumnInfo;
  }

  /**
   * Compare two value using the collator and the object's
   * comparison rule, mainly used to deal with database SQL inconsistencies
   * for NULL values. (NULL values is not at the end when sorting ascending but
   * first when sorting in descending order)
   * @param strColator
   * @param o1
   * @param o2
   * @return
   */
  public int compare(Collator strColator, Comparable o1, Comparable o2) {
    int rc = 0;

    if (o1 == null) {
      if (o2 == null) {
        rc = 0;
      } else {
        rc = -1;
      }
    } else if (o2 == null) {
      rc = 1;
    } else {
      switch (mSortType) {
      case STRING:
        rc = strColator.compare((String)o1, (String)o2);
        break;
      default:
        rc = o1.compareTo(o2);
        break;
      }
    }

    if (mSOrder == XTConstants.SortOrder.DESCENDING) {
      // Reverse direction
      rc = -rc;
    }

    return rc;
  }

  /**
   * Compare two value using the object's comparison rule, mainly used to
   * deal with database SQL inconsistencies for NULL values. (NULL
   * values is not at the end when sorting ascending but first when sorting
   * in descending order)
   * @param o1
   * @param o2
   * @return
   */
  public int compare(Comparable o1, Comparable o2) {
    int rc = 0;

    if (o1 == null) {
      if (o2 == null) {
        rc = 0;
      } else {
        rc = -1;
      }
    } else if (o2 == null) {
      rc = 1;
    } else {
      switch (mSortType) {
      case STRING:
        rc = ((String)o1).compareTo((String)o2);
        break;
      default:
        rc = o1.compareTo(o2);
        break;
      }
    }

    if (mSOrder == XTConstants.SortOrder.DESCENDING) {
      // Reverse direction
      rc = -rc;
    }

    return rc;
  }
  
  public String getKeyString() {
    if (mKeyStr == null) {
      //{dir,type,sortColString}
      StringBuilder sb = new StringBuilder();
      sb.append('{').append(mSOrder.toString()).append(',');
      sb.append(mSortType.toString()).append(',');
      sb.append(mSortColContent).append('}');
      mKeyStr = sb.toString();
    }

    return mKeyStr;
  }
}
