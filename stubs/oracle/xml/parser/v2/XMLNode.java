/*
 * Stand-in for the vendor XML parser's node type (oracle.xml.parser.v2.XMLNode),
 * which is not available here. Every node that the stand-in XMLDocument
 * creates implements it; callers only cast to it.
 */
package oracle.xml.parser.v2;

import org.w3c.dom.Node;

public interface XMLNode extends Node {
}
