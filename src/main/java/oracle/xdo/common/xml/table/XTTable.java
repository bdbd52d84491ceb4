package oracle.xdo.common.xml.table;

import oracle.xdo.XDOException;

/**
 * A table of rows and named columns that views are made from.
 */
public interface XTTable {
  public XTView createViewWithFilterAndSortBy(String filter, XTSortField[] sortItems) throws XDOException;

  public XTView createViewWithFilter(String filter) throws XDOException;

  public XTView createViewSortBy(XTSortField[] sortItems) throws XDOException;

  public XTView createView() throws XDOException;

  /**
   * @return the column, or null if there is none of that name
   */
  public XTColumn getColumnByName(String colName);

  /**
   * @param type the type to return, null for the stored value
   */
  public Object getValue(XTColumn colObj, int row, XTConstants.DTYPE type);

  public boolean isEmptyOrNull(XTColumn colObj, int row);

  public String getValueAsString(XTColumn colObj, int row);

  public int getLength();

  public XTColumn[] getAllColumns();

  public XTGroups createGroups(XTGroupByField[] groupByFields, XTConstants.SubGrouping sg) throws XDOException;
}
