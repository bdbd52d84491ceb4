package oracle.xdo.common.xml.table.impl;

import java.util.ArrayList;

import oracle.xdo.common.xml.table.util.DataArray;

/**
 * The values of a table, kept by column in DataArray objects. Rows and
 * columns grow as values are set.
 */
public class XT2DTable<T> {
  private ArrayList<DataArray> mColumns = new ArrayList<DataArray>();
  private int mRows;

  /**
   * @param rows the initial number of rows, all values null
   */
  public XT2DTable(int rows) {
    mRows = rows;
  }

  public int size() {
    return mRows;
  }

  /**
   * @return the value, null if it was never set
   */
  @SuppressWarnings("unchecked")
  public T getValue(int row, int col) {
    if (col >= mColumns.size()) {
      return null;
    }
    DataArray column = mColumns.get(col);
    return row < column.size() ? (T)column.get(row) : null;
  }

  public void setValue(int row, int col, Object value) {
    while (col >= mColumns.size()) {
      mColumns.add(new DataArray(null));
    }
    mColumns.get(col).setValue(row, value);
    if (row >= mRows) {
      mRows = row + 1;
    }
  }
}
