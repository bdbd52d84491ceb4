/*
 * Points at a record position within a table, optionally narrowed to one column, or within a join
 * set instead of a table. Sizing and stepping use the table when one is set and fall back to the
 * join set. Values come from the column when one is set, otherwise from the join set. Moving to a
 * parent drops the column first, then climbs table records.
 */
package oracle.xdo.common.scalable.dom;

/**
 * A location can be a table or a cell, or a whole column.
 */
public final class SDLocation
{
  /**
   * With no table, column or set, it reports size 0, no next record, and an empty string as its
   * value.
   */
  public static final SDLocation DUMMY = new SDLocation((SDTable)null);
  SDTable    mTable;
  SDColumn   mColumn;
  SDJoinTables mValueSet;
  /**
   * Zero-based record index; gotoNext never lets it pass size().
   */
  int        mPosition;
  // If this location is calculated from wildcards or non-columns.
  boolean    mWildcards = false;

  /**
   * Constructor. Column direction is prefered.
   */
  public SDLocation(SDColumn col)
  {
    mColumn = col;
    mTable = col.getTable();
    mPosition = 0;
    mWildcards = false;
  }

  public SDLocation(SDTable tbl)
  {
    mTable = tbl;
    mColumn = null;
    mPosition = 0;
    mWildcards = false;
  }

  public SDLocation(SDJoinTables aSet)
  {
    mValueSet = aSet;
    mPosition = 0;
    mWildcards = false;
  }

  public SDLocation(SDLocation src)
  {
    // Copies the column, table, join set, position and wildcard flag.
    this.mColumn = src.mColumn;
    this.mTable = src.mTable;
    this.mValueSet = src.mValueSet;
    this.mPosition = src.mPosition;
    this.mWildcards = src.mWildcards;
  }

  public void resetToBegin()
  {
    mPosition = 0;
  }

  public boolean hasNext()
  {
    if (mTable != null) {
      return mPosition < mTable.size();
    } else if (mValueSet != null) {
      int s = mValueSet.size();
      return mPosition < s;
    }
    return false;
  }

  /**
   * Get size in record.
   * Note, for multiple value array, the size could be different.
   */
  public int size()
  {
    if (mTable != null) {
      return mTable.size();
    } else if (mValueSet != null) {
      return mValueSet.size();
    }
    return 0;
  }

  public SDJoinTables getValueSet()
  {
    return mValueSet;
  }

  public boolean gotoNext()
  {
    mPosition++;
    // Clamp the position to the size when moving past the end.
    int n = size();
    // Example: with size 3 and position 2, the call moves to 3, clamps there and returns false;
    // later calls keep it at 3.
    if (mPosition >= n) {
      mPosition = n;
      return false;
    }
    return true;
  }

  /**
   * Let the location set wildcards, combined with parent search.
   */
  public void setWildcards(boolean v)
  {
    mWildcards = v;
  }

  public boolean hasValue()
  {
    int n = size();
    return mPosition < n;
  }

  public Object getValue()
  {
    if (mColumn != null) {
      return mColumn.getValueAsObject(mPosition);
    } else if (mValueSet != null) {
      return mValueSet.getValue(mPosition);
    }
    return "";
  }

  public SDTable getTable()
  {
    return mTable;
  }

  public SDColumn getColumn()
  {
    return mColumn;
  }

  public void setColumn(SDColumn col)
  {
    mColumn = col;
  }

  public int getPosition()
  {
    return mPosition;
  }

  /**
   * Moves from a column to its table, or from a table record to its parent table record.
   */
  public void gotoParent()
  {
    // Leaving a column keeps the table and position and marks the location as wildcard-derived.
    if (mColumn != null) {
      mColumn = null;
      mWildcards = true;
    } else if (mTable != null) {
      // Assumption: table's parent could only be table.
      SDTable parentTable = (SDTable) mTable.getParent();
      // A root table has no parent, so the test fails and the location stays put, as one with no
      // table (a join set) does. Otherwise the position is mapped to the owning parent record.
      if (parentTable instanceof SDTable) {
        int parentPos = mTable.getParentPosition(mPosition);
        mTable = parentTable;
        mPosition = parentPos;
      }
    }
  }

}
