package oracle.xdo.common.scalable.dom;

import oracle.xdo.common.scalable.ScalableArray;

/**
 * A column of a table: one value per record of the table, held as an index into the context's
 * string pool, -1 for a null value.
 */
public class SDColumn extends SDElement
{
  private ScalableArray mValues;

  SDColumn(SDTable table, String name, int uid)
  {
    super(table.mDoc, table, name, uid);
    mValues = new ScalableArray(mDoc.getContext(), ScalableArray.DataType.DT_INT, mDoc.getCacheSize());
  }

  public SDTable getTable()
  {
    return mParent;
  }

  public Object getValueAsObject(int recNo)
  {
    return getValueAsString(recNo);
  }

  /**
   * @return the value of the record, null if it is null or the record is past the end
   */
  public String getValueAsString(int recNo)
  {
    int idx = recNo < mValues.size() ? mValues.getValueAsInt(recNo) : -1;
    return idx < 0 ? null : mDoc.getContext().getInternStrScalable().getString(idx);
  }

  public int recCount()
  {
    return mValues.size();
  }

  int getStringIndex(int recNo)
  {
    return mValues.getValueAsInt(recNo);
  }

  void addStringIndex(int idx)
  {
    mValues.addValueAsInt(idx);
  }

  void close()
  {
    mValues.close();
  }
}
