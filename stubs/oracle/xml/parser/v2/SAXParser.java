/*
 * Stand-in for the vendor XML parser's SAX parser (oracle.xml.parser.v2.SAXParser),
 * which is not available here. The Xerces SAX parser does the work; a SAX 1
 * DocumentHandler is fed through the JDK's XMLReaderAdapter. With whitespace
 * not preserved, each whitespace-only run of text goes to ignorableWhitespace.
 */
package oracle.xml.parser.v2;

import java.io.IOException;

import org.apache.xerces.xni.parser.XMLParserConfiguration;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderAdapter;

public class SAXParser extends XMLParser {

  private ContentHandler mContentHandler;
  private DocumentHandler mDocumentHandler;
  private boolean mSchemaValidation = false;

  public SAXParser() {
  }

  /**
   * Sets the SAX 2 handler; it takes precedence over a DocumentHandler.
   */
  public void setContentHandler(ContentHandler handler) {
    mContentHandler = handler;
  }

  /**
   * Sets the SAX 1 handler.
   */
  public void setDocumentHandler(DocumentHandler handler) {
    mDocumentHandler = handler;
  }

  public void setSchemaValidationMode(boolean flag) {
    mSchemaValidation = flag;
  }

  protected void doParse(InputSource src) throws SAXException, IOException {
    XMLParserConfiguration config = newConfiguration(mDoctype == null);
    config.setFeature("http://apache.org/xml/features/validation/schema", mSchemaValidation);
    XMLReader reader = new org.apache.xerces.parsers.SAXParser(config);
    if (!mPreserveWhitespace)
      reader = new WhitespaceFilter(reader);
    if (mEntityResolver != null)
      reader.setEntityResolver(mEntityResolver);
    ErrorHandler handler = getEffectiveErrorHandler();
    if (handler != null)
      reader.setErrorHandler(handler);

    if (mContentHandler == null && mDocumentHandler != null) {
      XMLReaderAdapter adapter = new XMLReaderAdapter(reader);
      adapter.setDocumentHandler(mDocumentHandler);
      adapter.parse(src);
    } else {
      reader.setContentHandler(mContentHandler);
      reader.parse(src);
    }
  }

  /**
   * Gathers the text between two other events and hands it on as
   * ignorableWhitespace when it is whitespace only.
   */
  private static class WhitespaceFilter extends XMLFilterImpl {
    private final StringBuilder mText = new StringBuilder();

    WhitespaceFilter(XMLReader parent) {
      super(parent);
    }

    private void flushText() throws SAXException {
      if (mText.length() == 0)
        return;
      String text = mText.toString();
      mText.setLength(0);
      if (isWhitespace(text))
        super.ignorableWhitespace(text.toCharArray(), 0, text.length());
      else
        super.characters(text.toCharArray(), 0, text.length());
    }

    public void characters(char[] ch, int start, int length) {
      mText.append(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
      mText.append(ch, start, length);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts)
      throws SAXException {
      flushText();
      super.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
      flushText();
      super.endElement(uri, localName, qName);
    }

    public void processingInstruction(String target, String data) throws SAXException {
      flushText();
      super.processingInstruction(target, data);
    }

    public void skippedEntity(String name) throws SAXException {
      flushText();
      super.skippedEntity(name);
    }

    public void endDocument() throws SAXException {
      flushText();
      super.endDocument();
    }
  }
}
