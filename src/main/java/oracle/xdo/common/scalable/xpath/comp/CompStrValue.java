/*
 * Holds a string literal and converts it through convertToOutType on each process call. For
 * example, a node or node-set request with a non-null string logs an error and yields null.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

/**
 * Compiled string value
 */
public class CompStrValue extends CompObj
{
  private String mValue;
  
  public CompStrValue(String sval)
  {
    mValue = sval;
  }

  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    return convertToOutType(this, engine, mValue, outType);
  }
}
