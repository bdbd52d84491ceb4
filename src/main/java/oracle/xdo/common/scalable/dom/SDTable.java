package oracle.xdo.common.scalable.dom;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import oracle.xdo.common.scalable.ScalableArray;

/**
 * A table of records with columns and child tables. Each record keeps the number of its parent
 * record (-1 in the root table); the records of a child table that belong to one parent record
 * are contiguous and in parent order.
 */
public class SDTable extends SDElement
{
  // Tag that ends the records in a bin file.
  static final short END_OF_DATA = -1234;

  private ArrayList<SDColumn> mColumns = new ArrayList<SDColumn>();
  private ArrayList<SDTable>  mChildren = new ArrayList<SDTable>();
  private ScalableArray       mParentRecs;
  // Position in the document's table list while saving.
  private int                 mTableSLID;

  SDTable(SDDocument doc, SDTable parent, String name, int uid)
  {
    super(doc, parent, name, uid);
    mParentRecs = new ScalableArray(doc.getContext(), ScalableArray.DataType.DT_INT, doc.getCacheSize());
    if (parent != null)
      parent.mChildren.add(this);
  }

  /**
   * An empty table whose model is read by loadModelFromBin.
   */
  SDTable(SDDocument doc, int uid)
  {
    this(doc, null, null, uid);
  }

  /**
   * Record count.
   */
  public int size()
  {
    return mParentRecs.size();
  }

  /**
   * Returns the first record belonging to the parent record (-1 for the root), or the record
   * after the last one that belongs to an earlier parent record.
   */
  public int getStartRecNo(int parentRecNo)
  {
    int low = 0, high = size();
    while (low < high) {
      int mid = (low + high) >>> 1;
      if (mParentRecs.getValueAsInt(mid) < parentRecNo)
        low = mid + 1;
      else
        high = mid;
    }
    return low;
  }

  public boolean isRecordStillBelong(int recNo, int parentRecNo)
  {
    return getParentPosition(recNo) == parentRecNo;
  }

  /**
   * The record number in the parent table that the record belongs to.
   */
  public int getParentPosition(int recNo)
  {
    return mParentRecs.getValueAsInt(recNo);
  }

  public ArrayList<SDColumn> getColumns()
  {
    return mColumns;
  }

  public ArrayList<SDTable> getChildren()
  {
    return mChildren;
  }

  public int getColumnCount()
  {
    return mColumns.size();
  }

  void setTableSLID(int slid)
  {
    mTableSLID = slid;
  }

  /**
   * Adds the descendant tables depth first, each numbered by its position in the list.
   */
  void getAllChildTables(ArrayList<SDTable> tables)
  {
    for (SDTable child : mChildren) {
      child.setTableSLID(tables.size());
      tables.add(child);
      child.getAllChildTables(tables);
    }
  }

  /**
   * Writes the name, the parent's position in the table list (-1 for the root), the column
   * count and the column names.
   */
  void saveModelToBin(RandomAccessFile raf) throws IOException
  {
    writeName(raf, mName);
    raf.writeShort(mParent == null ? -1 : mParent.mTableSLID);
    raf.writeShort(mColumns.size());
    for (SDColumn col : mColumns)
      writeName(raf, col.getName());
  }

  void loadModelFromBin(RandomAccessFile raf, StringBuilder sb, SDTable[] tables) throws IOException
  {
    mName = readName(raf, sb);
    int parentSLID = raf.readShort();
    mParent = parentSLID < 0 ? null : tables[parentSLID];
    int colCount = raf.readShort();
    for (int i = 0; i < colCount; i++)
      mColumns.add(new SDColumn(this, readName(raf, sb), mDoc.createUniqueID()));
  }

  private static void writeName(RandomAccessFile raf, String name) throws IOException
  {
    raf.writeShort(name.length());
    for (int i = 0; i < name.length(); i++)
      raf.writeChar(name.charAt(i));
  }

  private static String readName(RandomAccessFile raf, StringBuilder sb) throws IOException
  {
    sb.setLength(0);
    for (int len = raf.readShort(); len > 0; len--)
      sb.append(raf.readChar());
    return sb.toString();
  }

  /**
   * Links a loaded table to its parent and registers it and its columns with the document.
   */
  void updateAndlinkTable()
  {
    if (mParent != null)
      mParent.mChildren.add(this);
    mDoc.registerElement(this);
    for (SDColumn col : mColumns)
      mDoc.registerElement(col);
  }

  /**
   * Writes the records from recStart that belong to the parent record, each as its table's
   * position in the table list and the string index of each column, followed by its child records.
   */
  void saveDataToBin(RandomAccessFile raf, int recStart, int parentRecNo) throws IOException
  {
    for (int recNo = recStart; recNo < size() && isRecordStillBelong(recNo, parentRecNo); recNo++) {
      raf.writeShort(mTableSLID);
      for (SDColumn col : mColumns)
        raf.writeInt(col.getStringIndex(recNo));
      for (SDTable child : mChildren)
        child.saveDataToBin(raf, child.getStartRecNo(recNo), recNo);
    }
  }

  /**
   * Reads the records written by saveDataToBin up to the end tag. A record belongs to the last
   * record read of its parent table.
   */
  static void loadDataFromBin(RandomAccessFile raf, SDTable[] tables) throws IOException
  {
    for (int slid = raf.readShort(); slid != END_OF_DATA; slid = raf.readShort()) {
      SDTable table = tables[slid];
      table.mParentRecs.addValueAsInt(table.mParent == null ? -1 : table.mParent.size() - 1);
      for (SDColumn col : table.mColumns)
        col.addStringIndex(raf.readInt());
    }
  }

  public void close()
  {
    for (SDTable child : mChildren)
      child.close();
    for (SDColumn col : mColumns)
      col.close();
    mParentRecs.close();
  }
}
