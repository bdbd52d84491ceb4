/*
 * Stand-in for the vendor XML parser's parse error
 * (oracle.xml.parser.v2.XMLParseException), which is not available here.
 * The stand-in parsers throw it for every SAXParseException of a parse.
 */
package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

public class XMLParseException extends SAXParseException {

  public XMLParseException(String message, String publicId, String systemId,
                           int line, int column, Exception cause) {
    super(message, publicId, systemId, line, column, cause);
  }
}
