/*
 * Adds computed columns, running totals, aggregations and per-row formula evaluation to the table
 * contract; each method takes a formula or column name, most also the DTYPE of the result, and any
 * of them may throw XDOException.
 */
package oracle.xdo.common.xml.table;

import oracle.xdo.XDOException;

/**
 * A filtered and sorted view of an XTTable that can add computed columns.
 */
public interface XTView extends XTTable {
  public XTColumn createFormulaColumn(String name, String formula, XTConstants.DTYPE type) throws XDOException;

  public XTColumn createRunningTotalColumn(String name, String formulaOrColumn, XTConstants.DTYPE type) throws XDOException;

  public Number calculateAggregation(String formulaOrColumn, XTConstants.Aggregation aggr, XTConstants.DTYPE type) throws XDOException;

  public Object calculate(int row, String formula, XTConstants.DTYPE type) throws XDOException;

  public String calculateAsString(int row, String formula) throws XDOException;
}
