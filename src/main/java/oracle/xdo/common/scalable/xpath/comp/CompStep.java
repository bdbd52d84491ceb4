/*
 * Holds one compiled path step: an axis code, a node test and optional predicates. CompPath and
 * CompObj.optimizeSteps read these parts directly, and calling process on a step only logs an
 * error.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

public class CompStep extends CompObj
{
  private int mAxis;
  private CompObj mNode;
  private Object[] mPredicates; // CompObj
  
  public CompStep(int axis,CompObj node)
  {
    mAxis = axis; // May be negative when the step has no axis
    mNode = node;
  }
  
  /**
   * Predicates are not taken by the constructor, so getPredicates returns null until this is
   * called.
   */
  public void setPredicates(Object [] predicates)
  {
    mPredicates = predicates;
  }
  
  public int getAxis()
  {
    return mAxis;
  }
  
  public CompObj getNode()
  {
    return mNode;
  }
  
  public Object[] getPredicates()
  {
    return mPredicates;
  }

  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    engine.logError(this, "CompStep.process(...) should not be called.");
    return null;
  }
}
