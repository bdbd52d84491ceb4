/*
 * Stores a name that may carry a namespace prefix and derives from it a full name that joins
 * prefix and name with a colon.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

/**
 * Compiles some name
 */
public class CompName extends CompObj
{
  private String mNamespace;
  private String mName;
  private String mFullName;
  
  public CompName(String ns,String name)
  {
    // A null or empty prefix leaves mNamespace null and makes the full name just the name:
    // ("x","a") gives "x:a", while ("","a") gives "a".
    if (ns!=null && ns.length()>0)
    {
      mNamespace=ns;
      mName=name;
      mFullName=ns+":"+name;
    }
    else
    {
      mName=name;
      mFullName=name;
    }
  }
  
  public String getFullName()
  {
    return mFullName;
  }
  
  public String getName()
  {
    return mName;
  }
  
  public String getNamespace()
  {
    return mNamespace;
  }
  
  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    return null;
  }


}
