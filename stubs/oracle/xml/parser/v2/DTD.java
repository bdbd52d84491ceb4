/*
 * Stand-in for the vendor XML parser's document type (oracle.xml.parser.v2.DTD),
 * which is not available here: a Xerces document type node created by
 * XMLDocument, e.g. by DOMParser.parseDTD. Set on a parser with setDoctype, it
 * makes the parser ignore the documents' own external DTDs.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentTypeImpl;

public class DTD extends DocumentTypeImpl implements XMLNode {

  DTD(XMLDocument owner, String name, String publicId, String systemId) {
    super(owner, name, publicId, systemId);
  }
}
