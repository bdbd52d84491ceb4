package oracle.xdo.common.xml.table.impl;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.xml.table.XTConstants;

/**
 * The columns of one table or view. A view's manager looks up the columns of
 * its parent's manager after its own.
 */
public class XTColumnManager {
  private XT2DTable<?> mTable;
  private XTColumnManager mParent;
  private ArrayList<XTColumnInfo> mColumns = new ArrayList<XTColumnInfo>();
  private HashMap<String, XTColumnInfo> mNames = new HashMap<String, XTColumnInfo>();

  /**
   * @param table the table that holds the values of the new columns, may be null
   * @param parent the manager of the parent's columns, may be null
   */
  public XTColumnManager(XT2DTable<?> table, XTColumnManager parent) {
    mTable = table;
    mParent = parent;
  }

  /**
   * @return the number of own columns
   */
  public int size() {
    return mColumns.size();
  }

  /**
   * Creates a column at the next index of the own table.
   * @return the column, or null if a column of that name exists
   */
  public XTColumnInfo createColumnInfo(String name, FPParsedFormula formula, XTConstants.DTYPE type) {
    if (getColumnInfo(name) != null) {
      return null;
    }
    XTColumnInfo cinfo = new XTColumnInfo(name, mColumns.size(), mTable, formula, type);
    mColumns.add(cinfo);
    mNames.put(name, cinfo);
    return cinfo;
  }

  /**
   * @return the own or the parent's column of that name, or null
   */
  public XTColumnInfo getColumnInfo(String name) {
    XTColumnInfo cinfo = mNames.get(name);
    if (cinfo == null && mParent != null) {
      cinfo = mParent.getColumnInfo(name);
    }
    return cinfo;
  }

  /**
   * @return the parent's columns, then the own ones
   */
  public XTColumnInfo[] getAllColumnInfo() {
    ArrayList<XTColumnInfo> all = new ArrayList<XTColumnInfo>();
    if (mParent != null) {
      all.addAll(Arrays.asList(mParent.getAllColumnInfo()));
    }
    all.addAll(mColumns);
    return all.toArray(new XTColumnInfo[all.size()]);
  }

  /**
   * Writes the count of own columns, then the name and intended type of each.
   */
  public void write(RandomAccessFile raf) throws IOException {
    raf.writeShort(mColumns.size());
    for (XTColumnInfo cinfo : mColumns) {
      raf.writeUTF(cinfo.getName());
      raf.writeUTF(cinfo.getIntendedType().name());
    }
  }

  /**
   * Adds the columns written by write.
   */
  public void read(RandomAccessFile raf) throws IOException {
    int count = raf.readShort();
    for (int i = 0; i < count; i++) {
      XTColumnInfo cinfo = createColumnInfo(raf.readUTF(), null, XTConstants.DTYPE.STRING);
      cinfo.setIntendedType(XTConstants.DTYPE.valueOf(raf.readUTF()));
    }
  }
}
