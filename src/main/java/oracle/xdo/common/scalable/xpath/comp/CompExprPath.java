/*
 * Holds a compiled path expression that begins with a primary expression returning a location and
 * continues through a series of steps, with its predicates kept alongside; the constructor stores
 * all three as given.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

public class CompExprPath extends CompObj
{
  private CompObj mPrimaryExpr; // Expression that returns location
  private Object[] mSteps; // CompStep steps like '/x[pred]/y[pred1][pred2]...
  private Object[] mPredicates;


  public CompExprPath(CompObj primaryExpr, Object[] steps, Object[] predicates)
  {
    mPrimaryExpr = primaryExpr;
    mSteps = steps;
    mPredicates = predicates;
  }

  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    return null;
  }
}
