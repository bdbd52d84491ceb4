/*
 * Writes a schema file, runs XMLSchemaParser.main on its path and captures what it logs by
 * swapping the global Logger log for one that writes to a string. The last bracketed list in that
 * output must name exactly the six elements whose content is text. It must leave out ROWS, ROW and
 * PARTS, which hold only elements.
 */
package oracle.xdo.common.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.log.XDOLog;
import oracle.xdo.common.log.XDOLogImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class XMLSchemaParserTest
{
  @TempDir Path mDir;

  @Test
  public void mainListsTheElementsThatHoldData() throws Exception
  {
    Path xsd = mDir.resolve("data.xsd");
    // The data elements cover several ways of declaring text content: a built-in type (ID), an
    // anonymous simple type (CODE), a named simpleContent type (NOTE), a mixed complex type
    // (MEMO), a prefixed reference to that same type (TITLE), and simpleContent behind an
    // annotation (LABEL). The XML comment inside ROW must not disturb parsing.
    Files.write(xsd, ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:t=\"urn:t\" targetNamespace=\"urn:t\">\n" +
      " <xs:element name=\"ROWS\"><xs:complexType><xs:sequence>\n" +
      "  <xs:element ref=\"ROW\" maxOccurs=\"unbounded\"/></xs:sequence></xs:complexType></xs:element>\n" +
      " <xs:element name=\"ROW\">\n  <!-- one row -->\n  <xs:complexType><xs:sequence>\n" +
      "  <xs:element name=\"ID\" type=\"xs:int\"/>\n" +
      "  <xs:element name=\"CODE\"><xs:simpleType><xs:restriction base=\"xs:string\"/></xs:simpleType></xs:element>\n" +
      "  <xs:element name=\"NOTE\" type=\"Note\"/>\n" +
      "  <xs:element name=\"MEMO\"><xs:complexType mixed=\"true\"/></xs:element>\n" +
      "  <xs:element name=\"PARTS\" type=\"Parts\"/>\n" +
      "  <xs:element name=\"TITLE\" type=\"t:Note\"/>\n" +
      "  <xs:element name=\"LABEL\"><xs:annotation><xs:documentation>shown</xs:documentation></xs:annotation>\n" +
      "   <xs:complexType><xs:simpleContent><xs:extension base=\"xs:string\"/></xs:simpleContent></xs:complexType></xs:element>\n" +
      " </xs:sequence></xs:complexType></xs:element>\n" +
      " <xs:complexType name=\"Note\"><xs:simpleContent><xs:extension base=\"xs:string\"/></xs:simpleContent></xs:complexType>\n" +
      " <xs:complexType name=\"Parts\"><xs:sequence/></xs:complexType>\n" +
      "</xs:schema>\n").getBytes("UTF-8"));

    // The log is global, so the old one is put back in finally even if main throws; later tests
    // would otherwise log into this writer.
    XDOLog old = Logger.getLog();
    XDOLogImpl log = new XDOLogImpl();
    StringWriter out = new StringWriter();
    log.setDestination(out);
    Logger.setLog(log);
    try
    {
      XMLSchemaParser.main(new String[] { xsd.toString() });
    }
    finally
    {
      Logger.setLog(old);
    }
    String names = out.toString();
    // The slice runs from the last '[' to the last ']' inclusive, so the element list must be the
    // final bracketed text in the log.
    String list = names.substring(names.lastIndexOf('['), names.lastIndexOf(']') + 1);
    for (String name : new String[] { "ID", "CODE", "NOTE", "MEMO", "TITLE", "LABEL" })
      assertTrue(list.contains(name), list);
    // contains alone would pass with extra names listed. The count of six entries rules out ROWS,
    // ROW and PARTS appearing as well.
    assertEquals(6, list.split(",").length, list);
  }
}
