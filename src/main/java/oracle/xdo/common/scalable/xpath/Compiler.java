package oracle.xdo.common.scalable.xpath;

/**
 * Receives what XPathParser reads and builds the compiled objects. The parser hands each result
 * back as an argument of the calls for the enclosing syntax; Token kinds are those of
 * XPathParserConstants.
 */
public interface Compiler
{
  Object qname(String prefix, String localName);

  Object locationPath(boolean isAbsolute, Object[] steps);

  Object nodeNameTest(Object name);

  Object processingInstructionTest(String instruction);

  Object nodeTypeTest(int ntype);

  Object literal(String strVal);

  Object number(String strVal);

  Object function(Object name, Object[] params);

  Object function(int code, Object[] params);

  Object union(Object[] params);

  Object expressionPath(Object primaryExpr, Object[] predicates, Object[] steps);

  Object or(Object[] params);

  Object and(Object[] params);

  Object binaryOper(Token oper, Object param1, Object param2);

  Object sum(Object[] params);

  Object minus(Object ex);

  Object variableReference(Object ex);

  Object step(int axis, Object node, Object[] predicates);

  Object braket(Object obj);

  Object intoPredicate();

  void outofPredicate(Object state);
}
