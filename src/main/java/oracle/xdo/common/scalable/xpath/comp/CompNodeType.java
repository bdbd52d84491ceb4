/*
 * Holds a node-type test as the integer code given to the constructor and returns it unchanged
 * from getNodeType.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

/**
 * Used for nodeType
 */
public class CompNodeType extends CompObj
{
  private int mNodeType;
  
  /**
   * CompObj.optimizeSteps reads this code to log an error for comment() and
   * processing-instruction() tests.
   */
  public CompNodeType(int ntype)
  {
    mNodeType = ntype;
  }
  
  /**
   * 37 = comment();
   * 38 = processing-instruction();
   */
  public int getNodeType()
  {
    return mNodeType;
  }
  

  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    return null;
  }
}
