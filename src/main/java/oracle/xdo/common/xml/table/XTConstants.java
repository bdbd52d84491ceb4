package oracle.xdo.common.xml.table;

/**
 * Types, sort orders and aggregations of the table API.
 */
public interface XTConstants {
  /**
   * The type a value is stored or returned as.
   */
  public enum DTYPE { STRING, DOUBLE, LONG, INT, BIGDECIMAL, DATE, BOOLEAN }

  public enum SortOrder { ASCENDING, DESCENDING }

  public enum Aggregation { COUNT, SUM }

  /**
   * How groups nest; no grouping is implemented yet.
   */
  public enum SubGrouping { }

  public static final Long LONG_ZERO = Long.valueOf(0);
  public static final Integer INT_ZERO = Integer.valueOf(0);
}
