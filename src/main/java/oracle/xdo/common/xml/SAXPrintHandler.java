package oracle.xdo.common.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class SAXPrintHandler implements DocumentHandler {
  
  protected PrintWriter _out;
  protected StringBuffer _buffer = new StringBuffer(16 * 1024);

  public SAXPrintHandler(OutputStream os) throws IOException {
    _out = new PrintWriter(new OutputStreamWriter(os, "utf-8"));
  }
  
  public SAXPrintHandler(Writer out) {
    if (out instanceof PrintWriter) {
      _out = (PrintWriter) out;
    } else {
      _out = new PrintWriter(out);
    }
  }
  
  /**
   * Receives an object for locating the origin of SAX document events.
   */
  public void setDocumentLocator(Locator locator) {
    // do nothing
  }
  
  /**
   * Receives notification of the beginning of the document.
   */
  public void startDocument()
    throws SAXException {
    _out.println("<?xml version='1.0' encoding='utf-8'?>");
  }
    
  /**
   * Receives notification of the end of the document.
   */
  public void endDocument()
    throws SAXException {
    _out.flush();
    _out.close();
  }
  
  /**
   * Receives notification of the beginning of an element.
   */
  public void startElement(String name,
                           AttributeList attributelist)
    throws SAXException {
    _out.print("<");
    _out.print(name);
    int count = attributelist.getLength();
    if (count > 0) {
      for (int i = 0; i < count; i++) {
        _out.print(" ");
        _out.print(attributelist.getName(i));
        _out.print("=\"");
        _out.print(encode(attributelist.getValue(i).toCharArray(), 0, -1));
        _out.print("\"");
      }
    }
    _out.print(">");
  }
  
  /**
   * Receives notification of the end of an element.
   */
  public void endElement(String name)
    throws SAXException {
    _out.print("</");
    _out.print(name);
    _out.print(">");
  }
  
  /**
   * Receives notification of character data inside an element.
   */
  public void characters (char[] chars,
                          int start,
                          int length)
    throws SAXException {
    _out.write(encode(chars, start, length));
  }
  
  /**
   * Receives notification of ignorable whitespace in element content.
   */
  public void ignorableWhitespace(char[] chars,
                                  int start,
                                  int length)
    throws SAXException {
    _out.write(chars, start, length);
    
  }
  
  /**
   * Receives notification of a processing instruction.
   */
  public void processingInstruction(String target,
                                    String data)
    throws SAXException {
    _out.print("<?");
    _out.print(target);
    _out.print(" ");
    _out.print(data);
    _out.print("?>");
  }
  
  private final String encode(char[] chars, int start, int length) {
    if (length < 0) {
      length = chars.length;
    }
    if (length == 0 || start > chars.length) {
      return "";
    }

    _buffer.setLength(0);
    for (int index = start; index < start + length; index++) {
      char ch = chars[index];
      switch(ch) {
      case '"':
        _buffer.append("&quot;");
        break;
      case '&':
        _buffer.append("&amp;");
        break;
      case '<':
        _buffer.append("&lt;");
        break;
      default:
        _buffer.append(ch);
      }
    }
    return _buffer.toString();
  }
  
}
