/*
 * Stand-in for the packaged copy of the vendor XML parser's parse error
 * (oracle.xdo11g.parser.v2.XMLParseException), which is not available here.
 */
package oracle.xdo11g.parser.v2;

public class XMLParseException extends oracle.xml.parser.v2.XMLParseException {

  public XMLParseException(String message, String publicId, String systemId,
                           int line, int column, Exception cause) {
    super(message, publicId, systemId, line, column, cause);
  }
}
