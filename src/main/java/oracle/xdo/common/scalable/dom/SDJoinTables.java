/*
 * Collects a selection of positions, each paired with the element it came from, stored in scalable
 * int arrays. Every insert adds its position to mIndex. Per-position element IDs are kept only
 * once entries from more than one element appear; until then a single element reference covers
 * them all. Reading resolves a stored ID back through the document's element index.
 */
package oracle.xdo.common.scalable.dom;

import java.util.Collection;
import java.util.HashMap;

import oracle.xdo.common.scalable.ScalableArray;

/**
 * Sorted list: value + index, for (file, file, ...) selection set.
 * TODO: Serialization support.
 */
public class SDJoinTables
{
  private SDDocument mDoc;
  private ScalableArray mIndex;
  private ScalableArray mElemIDs;
  private SDElement mElem;
  /**
   * Kept only in multi-element mode; holds each distinct element once.
   */
  private HashMap<SDElement,SDElement> mUniqueElems;
  private ScalableArray.DataType mSortType;

  protected SDJoinTables(SDDocument doc, ScalableArray.DataType sortValueType)
  {
    this.mDoc = doc;
    this.mIndex = new ScalableArray(doc.getContext(), ScalableArray.DataType.DT_INT, mDoc.getCacheSize());
    this.mSortType = sortValueType;
  }

  public void insertData(int idx, SDElement elem)
  { 
    if (mElemIDs != null) {
      // The most common case, make the check lazy.
      mElemIDs.addValueAsInt(elem.getUniqueID());
      if (!mUniqueElems.containsKey(elem)) {
        mUniqueElems.put(elem, elem);
      }
      if (mElem != elem ) {
        mElem = elem;
      }
    } else {
      if (mElem == null) {
        // First time enter data.
        mElem = elem;
      } else if (mElem != elem) {
        // Cross diff elem.
        mElemIDs = new ScalableArray(mDoc.getContext(), ScalableArray.DataType.DT_INT, mDoc.getCacheSize());
        mUniqueElems = new HashMap<SDElement,SDElement>(8);
        mUniqueElems.put(mElem, mElem);
        mUniqueElems.put(elem, elem);
        int sz = mIndex.size();
        for (int i = 0;i < sz;i++) {
          mElemIDs.addValueAsInt(mElem.getUniqueID());
        }
        mElemIDs.addValueAsInt(elem.getUniqueID());
        mElem = elem;
      }
    }
    this.mIndex.addValueAsInt(idx);
  }

  public int getIndex(int pos)
  {
    return this.mIndex.getValueAsInt(pos);
  }

  public SDElement getElement(int pos)
  {
    // Without the ID array, every position belongs to mElem.
    if(mElemIDs == null) {
      return mElem;
    } else {
      int elemID = mElemIDs.getValueAsInt(pos);
      return mDoc.getElement(elemID);
    }
  }

  public Object getValue(int pos)
  {
    int idx = getIndex(pos);
    SDElement elem = getElement(pos);
    // Only column elements with a non-negative index yield a value; every other case gives null.
    if (elem instanceof SDColumn && idx >= 0)
      return ((SDColumn)elem).getValueAsObject(idx);
    return null;
  }

  public int size()
  {
    return this.mIndex.size();
  }

  public SDElement[] getUniqueElements()
  {
    if (mUniqueElems != null) {
      Collection<SDElement> cols = mUniqueElems.values();
      return cols.toArray(new SDElement[cols.size()]);
    } else {
      // Null when nothing was inserted.
      return mElem != null ? new SDElement[] { mElem } : null;
    }
  }

  public void close()
  {
    this.mIndex.close();
    this.mIndex = null;
    if (this.mElemIDs != null) {
      this.mElemIDs.close();
      this.mElemIDs = null;
    }
    this.mElem = null;
  }

}
