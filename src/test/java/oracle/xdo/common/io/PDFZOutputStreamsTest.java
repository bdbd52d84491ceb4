/*
 * Checks PDFZOutputStreams, which packs several PDFs into one zip together with an XML and an HTML
 * index built from catalogue values attached to pages. The helper bundle creates two documents,
 * tags their pages with Region and Customer values, and unzips the result. The tests then load the
 * PDFs with PDFBox, query index.xml with XPath and pattern-match index.html, including
 * right-to-left output for an Arabic locale.
 */
package oracle.xdo.common.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

public class PDFZOutputStreamsTest
{
  @TempDir Path mDir;

  /**
   * Builds an in-memory PDF of blank pages so that page counts in the zip can be checked.
   */
  private static byte[] pdf(int pages) throws Exception
  {
    try (PDDocument doc = new PDDocument())
    {
      for (int i = 0; i < pages; i++)
        doc.addPage(new PDPage());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      doc.save(out);
      return out.toByteArray();
    }
  }

  /** Writes two documents, one per createDoc(), and returns the zip's entries by name. */
  private Map<String, byte[]> bundle(String locale) throws Exception
  {
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    Properties props = new Properties();
    // system-temp-dir points at the JUnit directory, which is removed after the test.
    props.setProperty("system-temp-dir", mDir.toString());
    PDFZOutputStreams z = new PDFZOutputStreams(zip, props);
    if (locale != null)
      z.setLocale(locale);
    z.createDoc();
    z.write(pdf(2));
    z.setPageNumber("1");
    z.addCatalogIndexInfo("Region", "East");
    z.addCatalogIndexInfo("Customer", "Acme");
    z.setPageNumber("2");
    z.addCatalogIndexInfo("Region", "North");
    z.addCatalogIndexInfo("Customer", "Zeta");
    // For the second document the index values are added before its PDF is written, unlike the
    // first, so both orders are covered.
    z.createDoc();
    z.setPageNumber("3");
    z.addCatalogIndexInfo("Region", "West");
    z.addCatalogIndexInfo("Customer", "Ann & Bob");
    z.write(pdf(1));
    // close finishes the zip; index.xml and index.html follow the two PDFs, as the entry order
    // checked below shows.
    z.close();

    Map<String, byte[]> entries = new LinkedHashMap<>();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray())))
    {
      for (ZipEntry e; (e = in.getNextEntry()) != null; )
        entries.put(e.getName(), in.readAllBytes());
    }
    return entries;
  }

  @Test
  public void bundlesTwoPdfsWithXmlAndHtmlIndex() throws Exception
  {
    Map<String, byte[]> entries = bundle(null);
    // Documents are named from Doc0001 upward in the order createDoc was called.
    assertEquals("[Doc0001.pdf, Doc0002.pdf, index.xml, index.html]", entries.keySet().toString());
    try (PDDocument d1 = Loader.loadPDF(entries.get("Doc0001.pdf"));
         PDDocument d2 = Loader.loadPDF(entries.get("Doc0002.pdf")))
    {
      assertEquals(2, d1.getNumberOfPages());
      assertEquals(1, d2.getNumberOfPages());
    }

    Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(entries.get("index.xml")));
    XPath xp = XPathFactory.newInstance().newXPath();
    // The combined label joins the keys in the order they were first added, with a comma and a
    // space.
    assertEquals("Region, Customer", xp.evaluate("/catalog-index/combined-label", xml));
    // Each document's index record of type Last carries its last tagged page: page 3 for the
    // second document, and page 2, North, for the first.
    String last = "/catalog-index/document[2]/index-record[record-type='Last']";
    assertEquals("Doc0002.pdf", xp.evaluate("/catalog-index/document[2]/file-name", xml));
    assertEquals("3", xp.evaluate(last + "/page-number", xml));
    // _combined joins the values in key order; the ampersand comes back as plain text from the XML
    // and appears as &amp; in the HTML.
    assertEquals("West, Ann & Bob", xp.evaluate(last + "/record-property[name='_combined']/value", xml));
    assertEquals("North", xp.evaluate("/catalog-index/document[1]/index-record[record-type='Last']"
                                      + "/record-property[name='Region']/value", xml));

    String html = new String(entries.get("index.html"), "UTF-8");
    // The first document's values come before its file name, and the second document's combined
    // value appears twice before its link.
    assertTrue(html.matches("(?s).*East, Acme.*North, Zeta.*Doc0001\\.pdf.*West, Ann &amp; Bob.*West, Ann &amp; Bob.*"
                            + "<a href=\"Doc0002\\.pdf\">Doc0002\\.pdf</a>.*"), html);
    // Without a locale, no direction attribute is written.
    assertFalse(html.contains("dir="), html);
  }

  @Test
  public void bidiLocaleMakesRightToLeftHtml() throws Exception
  {
    String html = new String(bundle("ar-SA").get("index.html"), "UTF-8");
    assertTrue(html.contains("dir=\"rtl\""), html);
  }
}
