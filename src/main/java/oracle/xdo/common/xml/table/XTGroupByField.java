package oracle.xdo.common.xml.table;

/**
 * A field an XTTable is grouped by.
 */
public interface XTGroupByField {
}
