/*
 * Writes XSL stylesheets into a temp directory and runs ManualImport over main.xsl with an
 * xslt.part property. The result must be one stylesheet with all imports inlined, including nested
 * ones and an href filled from the property. When an import cannot be resolved, the input stream
 * comes back reset. A second test feeds the merged result to an XSLT transformer to show that
 * main's templates still win over imported ones.
 */
package oracle.xdo.common.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ManualImportTest
{
  @TempDir Path mDir;

  /**
   * Wraps the body in an XSLT 1.0 stylesheet element and writes it as UTF-8.
   */
  private void xsl(String name, String body) throws Exception
  {
    Files.write(mDir.resolve(name),
                ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">" +
                 body + "</xsl:stylesheet>").getBytes("UTF-8"));
  }

  private Object doImport(String part) throws Exception
  {
    Properties props = new Properties();
    // The value is given quoted, as an XPath string literal; with 'b' the href ${part}.xsl
    // resolves to b.xsl.
    props.setProperty("xslt.part", part);
    InputStream src = new BufferedInputStream(Files.newInputStream(mDir.resolve("main.xsl")));
    // Marks the start so a returned source can be reset; the limit easily covers these small
    // files.
    src.mark(1 << 16);
    // The directory URL is the base against which relative hrefs resolve.
    Object result = new ManualImport(props, mDir.toUri().toURL()).doManualImport(src);
    // When the source itself comes back it must be at its start, whose first byte is '<'.
    if (result == src)
      assertEquals('<', src.read(), "the source is reset for reuse");
    return result;
  }

  @Test
  public void inlinesNestedSubTemplatesOrReturnsTheSource() throws Exception
  {
    xsl("main.xsl", "<xsl:import href=\"a.xsl\"/><xsl:import href=\"${part}.xsl\"/>" +
                    "<xsl:variable name=\"v\" select=\"'main'\"/>" +
                    "<xsl:template match=\"/\"><xsl:apply-templates/></xsl:template>");
    // a.xsl redefines v and the / template, both also in main; main's must win, so neither the 'a'
    // value nor 'ignored' may appear.
    xsl("a.xsl", "<xsl:variable name=\"va\" select=\"1\"/><xsl:variable name=\"v\" select=\"'a'\"/>" +
                 "<xsl:template match=\"/\">ignored</xsl:template>" +
                 "<xsl:template match=\"a1\"/><xsl:template match=\"a2\"/><xsl:template match=\"a3\"/>");
    // b.xsl itself imports c.xsl, so inlining has to go two levels deep.
    xsl("b.xsl", "<xsl:import href=\"c.xsl\"/><xsl:variable name=\"vb\" select=\"2\"/>" +
                 "<xsl:variable name=\"vb2\" select=\"3\"/>" +
                 "<xsl:template match=\"b1\"/><xsl:template match=\"b2\"/>");
    xsl("c.xsl", "<xsl:template match=\"c1\"/><xsl:template match=\"c2\"/>");

    Object result = doImport("'b'");
    assertTrue(result instanceof ByteArrayInputStream);
    String merged = new String(((InputStream)result).readAllBytes(), "UTF-8");
    assertFalse(merged.contains("xsl:import"), merged);
    assertFalse(merged.contains("ignored"), merged);
    for (String match : new String[] { "a1", "a2", "a3", "b1", "b2", "c1", "c2" })
      assertTrue(merged.contains("<xsl:template match=\"" + match + "\"/>"), match + " in " + merged);
    for (String var : new String[] { "va", "vb", "vb2" })
      assertTrue(merged.contains("<xsl:variable name=\"" + var + "\""), var + " in " + merged);
    assertFalse(merged.contains("select=\"'a'\""), merged);

    // An href to a file that does not exist leaves the source unmerged.
    assertFalse(doImport("'missing'") instanceof ByteArrayInputStream);
  }

  @Test
  public void templatesOfTheMainStylesheetStillOverrideImportedOnes() throws Exception
  {
    xsl("main.xsl", "<xsl:import href=\"sub.xsl\"/><xsl:output method=\"text\"/>" +
                    "<xsl:template match=\"LINE\">main:<xsl:value-of select=\".\"/></xsl:template>");
    xsl("sub.xsl", "<xsl:template match=\"LINE\">sub:<xsl:value-of select=\".\"/></xsl:template>");
    StringWriter out = new StringWriter();
    // The merged stream, not the file on disk, feeds the transformer, so this checks the
    // precedence the merge preserved.
    TransformerFactory.newInstance().newTransformer(new StreamSource((InputStream)doImport("''")))
      .transform(new StreamSource(new StringReader("<LINE>1</LINE>")), new StreamResult(out));
    // Both stylesheets match LINE; main's template must win, as it would under a real import.
    assertEquals("main:1", out.toString());
  }
}
