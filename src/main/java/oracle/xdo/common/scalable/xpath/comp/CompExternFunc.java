/*
 * Holds a compiled call to an external function, made of the function name and its compiled
 * parameter expressions; the constructor stores both and starts the cached method reference as
 * null.
 */
package oracle.xdo.common.scalable.xpath.comp;

import java.lang.reflect.Method;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

public class CompExternFunc extends CompObj
{
  private String mFuncName;
  private CompObj [] mParams;
 
  private Method mMethod; // Method for caching
  
  public CompExternFunc(String fname, CompObj [] params)
  {
    mFuncName = fname;
    mParams = params;
    mMethod = null;
  }
  
  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    return null;
  }
}
