package oracle.xdo.common.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.xdo.XDOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.io.TempDir;

public class XSLTWrapperTest
{
  private static final String XSL_NS = "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"";
  private static final String XML = "<doc><name>World</name><name>Caf\u00e9 &amp; bar</name></doc>";

  @TempDir Path mDir;

  private String transform(Properties props, String xsl) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new XSLTWrapper(props).transform(new ByteArrayInputStream(XML.getBytes("UTF-8")),
                                     new StringReader(xsl), out);
    return out.toString("UTF-8");
  }

  @ParameterizedTest
  @ValueSource(strings = { "true", "false" })
  public void transformsWithParametersImportsAndSecureMode(String xdoParser) throws Exception
  {
    Files.write(mDir.resolve("names.xsl"),
                ("<xsl:stylesheet version=\"1.0\" " + XSL_NS + ">" +
                 "<xsl:template match=\"name\">[<xsl:value-of select=\".\"/>]</xsl:template>" +
                 "</xsl:stylesheet>").getBytes("UTF-8"));
    String xsl = "<xsl:stylesheet version=\"1.0\" " + XSL_NS + ">" +
                 "<xsl:import href=\"${dir}${sub}.xsl\"/><xsl:output method=\"text\"/>" +
                 "<xsl:param name=\"greeting\"/>" +
                 "<xsl:template match=\"/\"><xsl:value-of select=\"$greeting\"/>:" +
                 "<xsl:apply-templates select=\"doc/name\"/></xsl:template></xsl:stylesheet>";
    Properties props = new Properties();
    props.setProperty("xslt-xdoparser", xdoParser);
    props.setProperty("xslt.greeting", "'it's'");
    props.setProperty("xslt.dir", "'" + mDir.toUri() + "'");
    props.setProperty("xslt.sub", "'names'");
    assertEquals("it's:[World][Caf\u00e9 & bar]", transform(props, xsl));

    props.setProperty("xdk-secure-io-mode", "true");
    assertThrows(Exception.class, () -> transform(props, xsl));
    props.setProperty("xdk-secure-allow-access01", mDir.toUri() + "*.xsl");
    assertEquals("it's:[World][Caf\u00e9 & bar]", transform(props, xsl));

    String javaExt = xsl.replace(XSL_NS, XSL_NS +
      " xmlns:m=\"http://www.oracle.com/XSL/Transform/java/java.lang.Math\"");
    assertThrows(XDOException.class, () -> transform(props, javaExt));
    String nestedExt = xsl.replace("<xsl:param", "<xsl:param" +
      " xmlns:m=\"http://www.oracle.com/XSL/Transform/java/java.lang.Math\"");
    assertThrows(XDOException.class, () -> transform(props, nestedExt));
  }

  @Test
  public void dataWithAnIllegalCharacterIsReadWithTheDefaultSettings() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new XSLTWrapper(new Properties()).transform(
      new ByteArrayInputStream("<doc>a\u0001b</doc>".getBytes("UTF-8")),
      new StringReader("<xsl:stylesheet version=\"1.0\" " + XSL_NS + "><xsl:output method=\"text\"/>" +
                       "<xsl:template match=\"/\"><xsl:value-of select=\"doc\"/></xsl:template>" +
                       "</xsl:stylesheet>"), out);
    assertEquals("a b", out.toString("UTF-8"));
  }
}
