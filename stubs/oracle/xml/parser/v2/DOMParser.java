/*
 * Stand-in for the vendor XML parser's DOM parser (oracle.xml.parser.v2.DOMParser),
 * which is not available here. The Xerces DOM parser builds the document as an
 * XMLDocument, so that its nodes are XMLElement, XMLText and the like.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser extends XMLParser {

  private XMLDocument mDocument;

  public DOMParser() {
  }

  /**
   * Returns the document of the last parse.
   */
  public XMLDocument getDocument() {
    return mDocument;
  }

  /**
   * Returns the DTD of the last parse (see parseDTD), or null.
   */
  public DTD getDoctype() {
    return mDocument == null ? null : (DTD)mDocument.getDoctype();
  }

  /**
   * Parses a DTD for documents whose root element is rootName.
   */
  public void parseDTD(Reader in, String rootName)
    throws XMLParseException, SAXException, IOException {
    StringWriter dtd = new StringWriter();
    char[] buf = new char[4096];
    for (int n; (n = in.read(buf)) > 0; )
      dtd.write(buf, 0, n);
    final String dtdText = dtd.toString();

    EntityResolver resolver = mEntityResolver;
    DTD doctype = mDoctype;
    mEntityResolver = new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(dtdText));
      }
    };
    mDoctype = null;
    try {
      parse(new InputSource(new StringReader("<!DOCTYPE " + rootName + " SYSTEM \"" +
                                             rootName + ".dtd\"><" + rootName + "/>")));
    } finally {
      mEntityResolver = resolver;
      mDoctype = doctype;
    }
  }

  public void reset() {
    mDocument = null;
  }

  protected void doParse(InputSource src) throws SAXException, IOException {
    mDocument = null;
    org.apache.xerces.parsers.DOMParser parser =
      new org.apache.xerces.parsers.DOMParser(newConfiguration(mDoctype == null));
    parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
    parser.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
    parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                       XMLDocument.class.getName());
    if (mEntityResolver != null)
      parser.setEntityResolver(mEntityResolver);
    ErrorHandler handler = getEffectiveErrorHandler();
    if (handler != null)
      parser.setErrorHandler(handler);

    parser.parse(src);
    mDocument = (XMLDocument)parser.getDocument();
    if (!mPreserveWhitespace)
      removeWhitespace(mDocument);
  }

  private static void removeWhitespace(Node parent) {
    Node child = parent.getFirstChild();
    while (child != null) {
      Node next = child.getNextSibling();
      if (child instanceof XMLText && isWhitespace(((Text)child).getData()))
        parent.removeChild(child);
      else if (child.getNodeType() == Node.ELEMENT_NODE)
        removeWhitespace(child);
      child = next;
    }
  }
}
