/*
 * Stand-in for the vendor XML parser's text node (oracle.xml.parser.v2.XMLText),
 * which is not available here: a Xerces text node created by XMLDocument.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.TextImpl;

public class XMLText extends TextImpl implements XMLNode {

  XMLText(XMLDocument owner, String data) {
    super(owner, data);
  }
}
