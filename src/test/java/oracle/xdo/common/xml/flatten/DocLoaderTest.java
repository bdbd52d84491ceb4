/*
 * Builds a 300-order XML file and, in step, the CSV rows DocLoader should write for it. It runs
 * the loader in CSV mode with a ';' delimiter and ISO-8859-1 output, then compares the whole
 * output and checks the record log it writes.
 */
package oracle.xdo.common.xml.flatten;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.xdo.common.xml.XMLFlattener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DocLoaderTest
{
  @TempDir Path mDir;

  @Test
  public void processWritesCSVWithDelimiterAndEncoding() throws Exception
  {
    // enough groups for the binary data file to outgrow its buffer
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ORDERS>\n");
    StringBuilder csv = new StringBuilder("CUSTOMER;ITEM;QTY\n");
    for (int o = 0; o < 300; o++)
    {
      // Every seventh name (o = 0, 7, 14, ...) gets ";x", so its expected cell is quoted. The "ä"
      // checks the output encoding.
      String cust = "K\u00e4se " + o + (o % 7 == 0 ? ";x" : "");
      String cell = cust.indexOf(';') >= 0 ? '"' + cust + '"' : cust;
      xml.append("  <ORDER id=\"").append(o).append("\">\n    <CUSTOMER>").append(cust)
         .append("</CUSTOMER>\n    <LINES>");
      // Each order has o % 4 lines, from 0 to 3, and each line gives one CSV row that repeats the
      // customer cell.
      for (int l = 0; l < o % 4; l++)
      {
        xml.append("<LINE><ITEM>i").append(o).append('-').append(l).append("</ITEM><QTY>")
           .append(l + 1).append("</QTY></LINE>");
        csv.append(cell).append(";i").append(o).append('-').append(l).append(';').append(l + 1).append('\n');
      }
      // An order without lines still yields one row, with empty ITEM and QTY fields.
      if (o % 4 == 0)
        csv.append(cell).append(";;\n");
      xml.append("</LINES>\n  </ORDER>\n");
    }
    Path data = mDir.resolve("orders.xml");
    Files.write(data, xml.append("</ORDERS>\n").toString().getBytes("UTF-8"));
    Path log = mDir.resolve("records.log");

    DocLoader loader = new DocLoader(XMLFlattener.createDataModel(data.toFile()), null, false);
    loader.setOutputType(DocLoader.OUT_TYPE_CSV);
    loader.setDelimiter(';');
    loader.setOutputEncoding("ISO-8859-1");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The temporary directory receives the loader's intermediate files, and records.log receives
    // the record log.
    loader.process(data.toFile(), out, mDir.toFile(), log.toFile());

    assertEquals(csv.toString(), out.toString("ISO-8859-1"));
    // The second log line must start with the path of the repeating ORDER group and a position.
    assertTrue(Files.readAllLines(log).get(1).startsWith("/ORDERS/ORDER pos="));
  }
}
