/*
 * Stand-in for the vendor XML parser's document (oracle.xml.parser.v2.XMLDocument),
 * which is not available here. A Xerces document whose factory methods make
 * XMLNode objects (XMLElement, XMLText, DTD, ...), so that the DOMParser's
 * nodes can be cast to them; it prints itself through the JDK's identity
 * transformer.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.CDATASectionImpl;
import org.apache.xerces.dom.CommentImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ProcessingInstructionImpl;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class XMLDocument extends DocumentImpl implements XMLNode {

  private String mEncoding;

  public XMLDocument() {
  }

  /**
   * Sets the encoding that print(OutputStream) and print(Writer) declare;
   * UTF-8 if not set.
   */
  public void setEncoding(String encoding) {
    mEncoding = encoding;
  }

  /**
   * Returns the child elements (here: the root element) named name.
   */
  public NodeList getChildrenByTagName(String name) {
    return XMLElement.getChildElements(this, name, null, false);
  }

  public void print(OutputStream out) throws IOException {
    print(new StreamResult(out), mEncoding);
  }

  public void print(OutputStream out, String encoding) throws IOException {
    print(new StreamResult(out), encoding);
  }

  public void print(Writer out) throws IOException {
    print(new StreamResult(out), mEncoding);
  }

  private void print(StreamResult out, String encoding) throws IOException {
    try {
      Transformer identity = TransformerFactory.newDefaultInstance().newTransformer();
      identity.setOutputProperty(OutputKeys.ENCODING, encoding == null ? "UTF-8" : encoding);
      identity.transform(new DOMSource(this), out);
    } catch (TransformerException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public Element createElement(String tagName) throws DOMException {
    return new XMLElement(this, null, tagName, null);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName)
    throws DOMException {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName,
                                 String localName) throws DOMException {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }

  public Text createTextNode(String data) {
    return new XMLText(this, data);
  }

  public Comment createComment(String data) {
    return new XMLComment(this, data);
  }

  public CDATASection createCDATASection(String data) throws DOMException {
    return new XMLCDATA(this, data);
  }

  public ProcessingInstruction createProcessingInstruction(String target, String data)
    throws DOMException {
    return new XMLPI(this, target, data);
  }

  public DocumentType createDocumentType(String qualifiedName, String publicId,
                                         String systemId) throws DOMException {
    return new DTD(this, qualifiedName, publicId, systemId);
  }

  static class XMLComment extends CommentImpl implements XMLNode {
    XMLComment(XMLDocument owner, String data) {
      super(owner, data);
    }
  }

  static class XMLCDATA extends CDATASectionImpl implements XMLNode {
    XMLCDATA(XMLDocument owner, String data) {
      super(owner, data);
    }
  }

  static class XMLPI extends ProcessingInstructionImpl implements XMLNode {
    XMLPI(XMLDocument owner, String target, String data) {
      super(owner, target, data);
    }
  }
}
