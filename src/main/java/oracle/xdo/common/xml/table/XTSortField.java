package oracle.xdo.common.xml.table;

/**
 * A field a view is sorted by: a column name or a formula, its type and order.
 */
public interface XTSortField {
  public String getSortString();

  public XTConstants.SortOrder getSortOrder();

  public XTConstants.DTYPE getSortType();
}
