/*
 * Holds a numeric literal and passes it through convertToOutType on each process call, so OT_STR
 * yields its string form, while a node request logs an error and yields null.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

public class CompNumValue extends CompObj
{
  Number mValue;
  
  public CompNumValue(Number val)
  {
    mValue = val;
  }

  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    return convertToOutType(this, engine, mValue, outType);
  }
}
