/*
 * Holds a function token code and its parameter objects; evaluating it through process reports the
 * code to the engine's error log as unsupported and yields null.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

/**
 * Built-in XPath function, identified by the parser's token code.
 */
public class CompFunc extends CompObj
{
  private int mCode;
  private Object[] mParams;

  public CompFunc(int code, Object[] params)
  {
    mCode = code;
    mParams = params;
  }

  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    // The cursor and requested output type do not affect the result; every call logs and returns
    // null.
    engine.logError(this, "XPath function with code " + mCode + " is not supported.");
    return null;
  }
}
