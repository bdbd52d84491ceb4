/*
 * Each test starts from the same five-row sales sample, written as a bin file and converted into
 * an XML copy. Views are built over tables loaded from both forms, so the same filters, sorts,
 * formula columns, running totals and aggregations can be checked for equal answers. main is
 * checked through the CSV file it writes.
 */
package oracle.xdo.common.xml.table.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.xdo.XDOException;
import oracle.xdo.common.xml.table.XTColumn;
import oracle.xdo.common.xml.table.XTConstants.Aggregation;
import oracle.xdo.common.xml.table.XTConstants.DTYPE;
import oracle.xdo.common.xml.table.XTConstants.SortOrder;
import oracle.xdo.common.xml.table.XTSortField;
import oracle.xdo.common.xml.table.XTTable;
import oracle.xdo.common.xml.table.XTView;

public class XTViewImplTest
{
  @TempDir Path mDir;
  private File mBin, mXml;

  /**
   * BeforeEach rewrites both files for every test, so no test sees changes made by another.
   */
  @BeforeEach
  public void writeSample() throws Exception
  {
    mBin = mDir.resolve("sales.bin").toFile();
    mXml = mDir.resolve("sales.xml").toFile();
    XTTableBinFileCreatorTest.writeSample(mBin);
    try (OutputStream os = new FileOutputStream(mXml))
    {
      // The XML copy feeds createTableFromXML, which must agree with the table read from the bin.
      XTTableBinFileCreator.convertFlatTableBinToXML(mBin, os);
    }
  }

  @Test
  public void mainWritesTheFilteredSortedViewWithFormulaColumnsAsCsv() throws Exception
  {
    // main prints to System.out, so the stream is silenced and restored in finally.
    PrintStream out = System.out;
    System.setOut(new PrintStream(OutputStream.nullOutputStream()));
    try { XTViewImpl.main(new String[] {mXml.getPath()}); } finally { System.setOut(out); }
    // main writes sales_view.csv beside its input. Bert (120) and Cleo (no amount) are missing.
    // The Index column names the source row, and Test1 holds twice the amount, e.g. 900 * 2 =
    // 1800.0.
    assertEquals(Arrays.asList("Row,Index,CALENDAR_YEAR,AMOUNT_SOLD,CUST_FIRST_NAME,Test1,Test2",
                               "0,I3,2000,900,Dora,1800.0,true",
                               "1,I4,2001,510,Emil,1020.0,true",
                               "2,I0,2001,600.5,Anna,1201.0,true"),
                 Files.readAllLines(mDir.resolve("sales_view.csv")));
  }

  @Test
  public void viewsOfBinAndXmlTablesFilterSortComputeAndAggregate() throws Exception
  {
    XTTableImpl fromBin = XTTableImpl.createTableFromBin(mBin, null, null);
    assertEquals("North", fromBin.getReportParamProperties().getProperty("P_REGION"));
    assertEquals("2130.5", fromBin.getReportSummaryProperties().getProperty("TOTAL"));
    // Both loaders must give identical answers to every check in the loop.
    for (XTTable t : new XTTable[] {fromBin, XTTableImpl.createTableFromXML(mXml, null, null, null)})
    {
      XTSortField[] sort = {new XTSortItemImpl("CALENDAR_YEAR", DTYPE.STRING, SortOrder.DESCENDING),
                            new XTSortItemImpl("AMOUNT_SOLD", DTYPE.DOUBLE, SortOrder.ASCENDING)};
      // The filter keeps 600.5, 900 and 510. The year is sorted descending and then the amount
      // ascending, giving Emil 510 (2001), Anna 600.5 (2001) and Dora 900 (2000).
      XTView v = t.createViewWithFilterAndSortBy("AMOUNT_SOLD > 200", sort);
      v.createFormulaColumn("TWICE", "AMOUNT_SOLD * 2", DTYPE.DOUBLE);
      // The running total adds TWICE + 1 row by row: 1021, then 1021 + 1202 = 2223, then 2223 +
      // 1801 = 4024.
      XTColumn rt = v.createRunningTotalColumn("RT", "TWICE + 1", DTYPE.DOUBLE);
      XTColumn cust = v.getColumnByName("CUST_FIRST_NAME");
      List<String> rows = Arrays.asList("Emil 1021.0", "Anna 2223.0", "Dora 4024.0");
      assertEquals(3, v.getLength());
      for (int row = 0; row < 3; row++)
        assertEquals(rows.get(row), v.getValueAsString(cust, row) + " " + v.getValue(rt, row, null));
      // Row 2 of the view is Dora, so 900 * 2 + 1 = 1801.0.
      assertEquals(1801.0, v.calculate(2, "TWICE + 1", DTYPE.DOUBLE));
      // The sum covers only the filtered rows: 510 + 600.5 + 900 = 2010.5.
      assertEquals(2010.5, v.calculateAggregation("AMOUNT_SOLD", Aggregation.SUM, DTYPE.DOUBLE));
      XTView all = t.createView();
      // Over all rows, 600.5 + 120 + 900 + 510 = 2130.5, matching the stored summary. Counting
      // AMOUNT_SOLD skips Cleo's null and gives 4, while a null column counts every row and gives
      // 5 as a Long.
      assertEquals(new BigDecimal("2130.5"), all.calculateAggregation("AMOUNT_SOLD", Aggregation.SUM, DTYPE.BIGDECIMAL));
      assertEquals(4, all.calculateAggregation("AMOUNT_SOLD", Aggregation.COUNT, DTYPE.INT));
      assertEquals(5L, all.calculateAggregation(null, Aggregation.COUNT, DTYPE.LONG));
      // Reusing the name TWICE is refused, and so is a running total of STRING type.
      assertThrows(XDOException.class, () -> v.createFormulaColumn("TWICE", "AMOUNT_SOLD * 3", DTYPE.DOUBLE));
      assertThrows(XDOException.class, () -> v.createRunningTotalColumn("R2", "AMOUNT_SOLD", DTYPE.STRING));
    }
  }

  @Test
  public void xmlTableKeepsTheNamedColumnsAndLeavesMissingCellsNull() throws Exception
  {
    // Only the named columns are built. NONE does not occur in the data, yet it becomes a column
    // whose cells are all empty.
    XTTableImpl t = XTTableImpl.createTableFromXML(mXml, null, null, new String[] {"SOLD_DATE", "NONE"});
    assertEquals(2, t.getAllColumns().length);
    assertEquals(5, t.getLength());
    assertNull(t.getColumnByName("AMOUNT_SOLD"));
    assertEquals("2001-03-04", t.getValueAsString(t.getColumnByName("SOLD_DATE"), 0));
    // Row 2 (Cleo) was written without a date.
    assertTrue(t.isEmptyOrNull(t.getColumnByName("SOLD_DATE"), 2));
    assertTrue(t.isEmptyOrNull(t.getColumnByName("NONE"), 4));
  }
}
