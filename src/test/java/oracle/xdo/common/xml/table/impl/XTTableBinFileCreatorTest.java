package oracle.xdo.common.xml.table.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.xdo.common.xml.table.XTColumn;
import oracle.xdo.common.xml.table.XTConstants.DTYPE;
import oracle.xdo.common.xml.table.XTTable;

public class XTTableBinFileCreatorTest
{
  @TempDir Path mDir;

  private static final String[][] ROWS = {
    {"Anna", "600.5", "2001", "2001-03-04"},
    {"Bert & <Co>", " 120 ", "2000", "2000-01-02"},
    {"Cl\u0001eo", null, "2001", null},
    {"Dora", "900", "2000", "2000-12-31"},
    {"Emil", "510", "2001", "2001-07-08"},
  };

  /** Writes sales rows: string, number and date columns, null cells, a report parameter and a summary. */
  public static XTTable writeSample(File bin) throws Exception
  {
    XTTableBinFileCreator c = new XTTableBinFileCreator(bin, true);
    c.addColumn("CUST_FIRST_NAME", DTYPE.STRING);
    c.addColumn("AMOUNT_SOLD", DTYPE.DOUBLE);
    c.addColumn("CALENDAR_YEAR", DTYPE.STRING);
    c.addColumn("SOLD_DATE", DTYPE.DATE);
    for (String[] row : ROWS) c.insertRowData(row.clone());
    c.addReportParameter("P_REGION", "North");
    c.addReportSummary("TOTAL", "2130.5");
    c.close();
    return c.getXTTable();
  }

  @Test
  public void mainConvertsTheBinToRowsetXmlAndTheInMemoryTableAnswersTheRows() throws Exception
  {
    String name = "C:\\work\\cases\\XPT-Performance\\gen-1m-bin";
    XTTable mem = writeSample(mDir.resolve(name + ".bin").toFile());
    XTColumn cust = mem.getColumnByName("CUST_FIRST_NAME"), amount = mem.getColumnByName("AMOUNT_SOLD");
    assertEquals(5, mem.getLength());
    assertEquals("Bert & <Co>", mem.getValueAsString(cust, 1));
    assertEquals(120.0, mem.getValue(amount, 1, DTYPE.DOUBLE));
    assertEquals(600.5, mem.getValue(amount, 0, DTYPE.DOUBLE));
    assertTrue(mem.isEmptyOrNull(amount, 2));
    Date d = (Date)mem.getValue(mem.getColumnByName("SOLD_DATE"), 3, DTYPE.DATE);
    assertEquals(LocalDate.of(2000, 12, 31), d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());

    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                                   System.getProperty("java.class.path"), XTTableBinFileCreator.class.getName())
                  .directory(mDir.toFile()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor());
    assertTrue(out.lines().anyMatch("5"::equals), out);
    String xml = Files.readString(mDir.resolve(name + ".xml"), StandardCharsets.UTF_8);
    assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ROWSET>\r\n<ROW>\r\n"
                              + "<CUST_FIRST_NAME>Anna</CUST_FIRST_NAME>\r\n<AMOUNT_SOLD>600.5</AMOUNT_SOLD>\r\n"), xml);
    assertTrue(xml.contains("<CUST_FIRST_NAME>Bert &amp; &lt;Co&gt;</CUST_FIRST_NAME>\r\n<AMOUNT_SOLD>120</AMOUNT_SOLD>"));
    assertTrue(xml.contains("<ROW>\r\n<CUST_FIRST_NAME>Cl\u00bfeo</CUST_FIRST_NAME>\r\n<CALENDAR_YEAR>2001</CALENDAR_YEAR>\r\n</ROW>"));
    assertTrue(xml.endsWith("<SOLD_DATE>2001-07-08</SOLD_DATE>\r\n</ROW>\r\n</ROWSET>\r\n"));
  }

  @Test
  public void closeWithColumnsButNoRowWritesAnEmptyTable() throws Exception
  {
    File bin = mDir.resolve("empty.bin").toFile();
    XTTableBinFileCreator c = new XTTableBinFileCreator(bin, true);
    c.addColumn("NAME", DTYPE.STRING);
    c.close();
    assertEquals(0, c.getXTTable().getLength());
    XTTable t = XTTableImpl.createTableFromBin(bin, null, null);
    assertEquals(0, t.getLength());
    assertNotNull(t.getColumnByName("NAME"));
  }
}
