/*
 * Parses one small document with XDOSAXParser and echoes its events through SAXPrintHandler into a
 * string, then compares the result with the source. It checks how the xslt-xdoparser setting and
 * the preserve-whitespace flag decide which whitespace arrives as ignorable, and that malformed
 * input fails.
 */
package oracle.xdo.common.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XDOSAXParserTest
{
  private static final String DOC =
    "<doc a=\"1 &amp; &quot;2&quot;\">\n  <item>x &lt; y</item>\n  <?pi data?>\n</doc>";

  /**
   * skipWhitespace makes the handler drop every ignorableWhitespace callback, which exposes which
   * whitespace the parser reports that way.
   */
  private static String echo(String parser, boolean preserve, boolean skipWhitespace) throws Exception
  {
    StringWriter out = new StringWriter();
    Properties props = new Properties();
    props.setProperty("xslt-xdoparser", parser);
    XDOSAXParser sax = new XDOSAXParser(props);
    sax.setPreserveWhitespace(preserve);
    sax.setDocumentHandler(new SAXPrintHandler(out) {
      public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        if (!skipWhitespace)
          super.ignorableWhitespace(ch, start, length);
      }
    });
    sax.parse(new InputSource(new StringReader(DOC)));
    return out.toString();
  }

  @Test
  public void echoesTheDocumentWithWhitespaceAsSet() throws Exception
  {
    // The print handler puts its own declaration and the platform line separator before the
    // document.
    String expected = "<?xml version='1.0' encoding='utf-8'?>" + System.lineSeparator() + DOC;
    assertEquals(expected, echo("true", false, false));
    assertEquals(expected, echo("false", true, true));
    // With xdoparser true and preserve off, the indentation is reported as ignorable, so dropping
    // it removes each "\n  " and the newline before </doc>. The second case above keeps all
    // whitespace despite the skipping.
    assertEquals(expected.replace("\n  ", "").replace("\n</doc>", "</doc>"), echo("true", false, true));

    // Null properties are accepted, and the unclosed <open> element is reported as a
    // SAXParseException.
    XDOSAXParser sax = new XDOSAXParser(null);
    sax.setDocumentHandler(new SAXPrintHandler(new StringWriter()));
    assertThrows(SAXParseException.class,
                 () -> sax.parse(new InputSource(new StringReader("<doc><open></doc>"))));
  }
}
