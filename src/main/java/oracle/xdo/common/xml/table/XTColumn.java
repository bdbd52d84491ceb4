package oracle.xdo.common.xml.table;

/**
 * A column of an XTTable.
 */
public interface XTColumn {
  public String getName();
}
