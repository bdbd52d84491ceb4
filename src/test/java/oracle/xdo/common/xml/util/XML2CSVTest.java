/*
 * Converts small XML files to CSV with XML2CSV, using a file path or a stream as input. Delimiter,
 * flat element, temp directory and header display come from properties or setters. It checks the
 * header, quoting, empty cells and the rows produced when hierarchical data is flattened first.
 */
package oracle.xdo.common.xml.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class XML2CSVTest
{
  @TempDir Path mDir;

  @Test
  public void generatesOneLinePerRowWithTheGivenDelimiter() throws Exception
  {
    Path xml = mDir.resolve("rows.xml");
    // ADDR holds only elements, and NOTE is empty in the first row and holds the delimiter in the
    // second.
    Files.write(xml, ("<?xml version=\"1.0\"?>\n<ROWSET>\n" +
      "  <ROW num=\"1\">\n    <NAME>Ann &amp; Co</NAME>\n" +
      "    <ADDR>\n      <CITY>Oslo</CITY>\n      <ZIP>0150</ZIP>\n    </ADDR>\n    <NOTE/>\n  </ROW>\n" +
      "  <ROW num=\"2\"><NAME>Bob</NAME><ADDR><CITY>Bergen</CITY><ZIP>5003</ZIP></ADDR><NOTE>a;b</NOTE></ROW>\n" +
      "</ROWSET>\n").getBytes("UTF-8"));
    Path csv = mDir.resolve("rows.csv");

    XML2CSV app = new XML2CSV(xml.toString());
    Properties props = new Properties();
    props.setProperty(XML2CSV.DELIMITER_CHAR, ";");
    app.setConfig(props);
    app.generate(csv.toString());

    String nl = System.lineSeparator();
    // The header lists elements in document order, including ADDR, whose field stays empty.
    // Entities are decoded, and "a;b" is quoted because it contains the delimiter. Empty NOTE
    // gives a trailing empty field.
    assertEquals("NAME;ADDR;CITY;ZIP;NOTE" + nl + "\"Ann & Co\";;Oslo;0150;" + nl +
                 "Bob;;Bergen;5003;\"a;b\"" + nl,
                 new String(Files.readAllBytes(csv), "UTF-8"));
  }

  @Test
  public void flattensHierarchicalDataFirstWithFlatElement() throws Exception
  {
    Path xml = mDir.resolve("orders.xml");
    Files.write(xml, ("<ORDERS region=\"n\">\n" +
      "  <ORDER id=\"1\">\n    <CUSTOMER>Ann</CUSTOMER>\n    <LINES>\n" +
      "      <LINE><ITEM>Pen</ITEM><QTY>2</QTY></LINE>\n      <LINE><ITEM>Ink</ITEM><QTY>10</QTY></LINE>\n" +
      "    </LINES>\n  </ORDER>\n" +
      "  <ORDER id=\"2\"><CUSTOMER>Bob</CUSTOMER><LINES/></ORDER>\n</ORDERS>\n").getBytes("UTF-8"));

    Properties props = new Properties();
    // A blank flat element still flattens the hierarchy: one row per LINE, plus one row with empty
    // cells for Bob, whose LINES is empty. TEMP_DIR gives the place for intermediate files.
    props.setProperty(XML2CSV.FLAT_ELEMENT, " ");
    props.setProperty(XML2CSV.TEMP_DIR, mDir.toString());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = new FileInputStream(xml.toFile()))
    {
      XML2CSV app = new XML2CSV(in);
      app.setConfig(props);
      // With the header off, only data lines are expected.
      app.displayHeader(false);
      app.generate(out);
    }
    String nl = System.lineSeparator();
    assertEquals("Ann,Pen,2" + nl + "Ann,Ink,10" + nl + "Bob,," + nl, out.toString("UTF-8"));

    // With LINE as the flat element, only LINE's children become columns and Bob's order yields no
    // row. The new instance shows the header again.
    props.setProperty(XML2CSV.FLAT_ELEMENT, "LINE");
    out.reset();
    XML2CSV app = new XML2CSV(xml.toString());
    app.setConfig(props);
    app.generate(out);
    assertEquals("ITEM,QTY" + nl + "Pen,2" + nl + "Ink,10" + nl, out.toString("UTF-8"));
  }
}
