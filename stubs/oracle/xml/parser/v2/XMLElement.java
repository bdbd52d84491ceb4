/*
 * Stand-in for the vendor XML parser's element (oracle.xml.parser.v2.XMLElement),
 * which is not available here: a Xerces element created by XMLDocument, with
 * the parser's own child and descendant lookups.
 */
package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElement extends ElementNSImpl implements XMLNode {

  XMLElement(XMLDocument owner, String namespaceURI, String qualifiedName)
    throws DOMException {
    super(owner, namespaceURI, qualifiedName);
  }

  XMLElement(XMLDocument owner, String namespaceURI, String qualifiedName,
             String localName) {
    super(owner, namespaceURI, qualifiedName, localName);
  }

  /**
   * Returns the child elements whose tag name is name.
   */
  public NodeList getChildrenByTagName(String name) {
    return getChildElements(this, name, null, false);
  }

  /**
   * Returns the child elements with the local name in the namespace.
   */
  public NodeList getChildrenByTagName(String localName, String namespaceURI) {
    return getChildElements(this, localName, namespaceURI, true);
  }

  /**
   * Returns the descendant elements with the local name in the namespace.
   */
  public NodeList getElementsByTagName(String localName, String namespaceURI) {
    return getElementsByTagNameNS(namespaceURI, localName);
  }

  static NodeList getChildElements(Node parent, String name, String namespaceURI,
                                   boolean byNamespace) {
    final List<Node> found = new ArrayList<Node>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() != Node.ELEMENT_NODE)
        continue;
      if (byNamespace ? name.equals(child.getLocalName()) &&
                        Objects.equals(namespaceURI, child.getNamespaceURI())
                      : name.equals(child.getNodeName()))
        found.add(child);
    }
    return new NodeList() {
      public Node item(int index) {
        return index >= 0 && index < found.size() ? found.get(index) : null;
      }

      public int getLength() {
        return found.size();
      }
    };
  }
}
