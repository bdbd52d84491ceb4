/*
 * Stand-in for the packaged copy of the vendor XML parser's SAX parser
 * (oracle.xdo11g.parser.v2.SAXParser), which is not available here. It is the
 * oracle.xml.parser.v2 stand-in, throwing this package's XMLParseException.
 */
package oracle.xdo11g.parser.v2;

import org.xml.sax.SAXParseException;

public class SAXParser extends oracle.xml.parser.v2.SAXParser {

  public SAXParser() {
  }

  protected oracle.xml.parser.v2.XMLParseException newParseException(SAXParseException e) {
    return new XMLParseException(e.getMessage(), e.getPublicId(), e.getSystemId(),
                                 e.getLineNumber(), e.getColumnNumber(), e);
  }
}
