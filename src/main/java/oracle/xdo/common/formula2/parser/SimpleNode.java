/*
 * The base of the parse-tree nodes. It is the node JJTree generates from FormulaParser.jjt, kept
 * here so that it also carries what the formula nodes override and Parameter calls:
 * computeValue, validate and getAllValidReturnTypes.
 */
package oracle.xdo.common.formula2.parser;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;

public class SimpleNode implements Node {

  protected Node parent;
  protected Node[] children;
  protected int id;
  protected FormulaParser parser;

  public SimpleNode(int i) {
    id = i;
  }

  public SimpleNode(FormulaParser p, int i) {
    this(i);
    parser = p;
  }

  public void jjtOpen() {
  }

  public void jjtClose() {
  }

  public void jjtSetParent(Node n) { parent = n; }
  public Node jjtGetParent() { return parent; }

  public void jjtAddChild(Node n, int i) {
    if (children == null) {
      children = new Node[i + 1];
    } else if (i >= children.length) {
      Node c[] = new Node[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }

  public Node jjtGetChild(int i) {
    return children[i];
  }

  public int jjtGetNumChildren() {
    return (children == null) ? 0 : children.length;
  }

  public int getId() {
    return id;
  }

  /** Accept the visitor. **/
  public Object jjtAccept(FormulaParserVisitor visitor, Object data) throws ParseException {
    return visitor.visit(this, data);
  }

  /** Accept the visitor. **/
  public Object childrenAccept(FormulaParserVisitor visitor, Object data) throws ParseException {
    if (children != null) {
      for (int i = 0; i < children.length; ++i) {
        children[i].jjtAccept(visitor, data);
      }
    }
    return data;
  }

  public String toString() {
    return FormulaParserTreeConstants.jjtNodeName[id];
  }

  /**
   * @return the value of the node; a node of no value gives FPData.NULL
   */
  public FPData computeValue(FPContext context) {
    return FPData.NULL;
  }

  public boolean validate(FPContext context, int expectedReturnType, Vector errors) {
    return true;
  }

  /**
   * @return the mask of the types the node can give, 0 if none
   */
  public int getAllValidReturnTypes() {
    return 0;
  }
}
