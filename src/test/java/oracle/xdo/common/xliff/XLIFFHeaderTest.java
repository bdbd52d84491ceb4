/*
 * Builds XLIFF header documents from an XLIFFHeader object and from Properties. It checks the
 * xliff and file element layout, the language, datatype and product attributes, the
 * extractorVersion prop, the defaults for missing values, and the XML declaration of the printed
 * form.
 */
package oracle.xdo.common.xliff;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.junit.jupiter.api.Test;

public class XLIFFHeaderTest
{
  @Test
  public void headerDocumentCarriesThePropertiesAndDefaults() throws Exception
  {
    XLIFFHeader header = new XLIFFHeader();
    header.setSourceLanguage("en_US");
    header.setTargetLanguage("fr_CA_win");
    header.setDataType(XLIFFHeader.XLIFF_DATA_TYPE_XDM);
    header.setOriginal("sales.xdm");
    XMLDocument doc = header.generateXLIFFHeader();

    Element xliff = doc.getDocumentElement();
    assertEquals("xliff", xliff.getTagName());
    assertEquals("1.0", xliff.getAttribute("version"));
    Element file = (Element)xliff.getFirstChild();
    // Underscores become hyphens and every part after the first is uppercased: en_US gives en-US
    // and fr_CA_win gives fr-CA-WIN.
    assertEquals("en-US", file.getAttribute("source-language"));
    assertEquals("fr-CA-WIN", file.getAttribute("target-language"));
    assertEquals("bipxdm", file.getAttribute("datatype"));
    assertEquals("sales.xdm", file.getAttribute("original"));
    assertEquals(XLIFFHeader.DEFAULT_PRODUCT_NAME, file.getAttribute("product-name"));
    // file holds header as its first child and body as its last.
    assertEquals("header", file.getFirstChild().getNodeName());
    assertEquals("body", file.getLastChild().getNodeName());
    Element prop = (Element)doc.getElementsByTagName("prop").item(0);
    assertEquals("extractorVersion", prop.getAttribute("prop-type"));
    assertEquals(header.getExtractorVersion(), prop.getTextContent());

    // Only the target language is given, so the source language falls back to en and datatype to
    // DEFAULT_DATA_TYPE.
    Properties props = new Properties();
    props.setProperty(XLIFFHeader.XLIFF_TARGET_LANGUAGE, "de");
    file = (Element)XLIFFHeader.generateXLIFFHeader(props).getElementsByTagName("file").item(0);
    assertEquals("en", file.getAttribute("source-language"));
    assertEquals("de", file.getAttribute("target-language"));
    assertEquals(XLIFFHeader.DEFAULT_DATA_TYPE, file.getAttribute("datatype"));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // With null properties the target language also defaults to en.
    XLIFFHeader.generateXLIFFHeader(null).print(out);
    String text = out.toString("UTF-8");
    assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""), text);
    assertTrue(text.contains("target-language=\"en\""), text);
  }
}
