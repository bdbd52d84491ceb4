package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.ScalableArray;
import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDDocument;
import oracle.xdo.common.scalable.dom.SDElement;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

/**
 * Compiled element name, like "A" in "/A/B".
 * <br><br>
 * <b> This class is not thread safe. </b>
 */
public class CompElement extends CompObj
{
  private String mName;
  private SDElement[] mElems; // If mIndex==null, following "findElements" result
  private SDLocation mLocation; // Single location when cursor is a cloned object
  private Object[] mPredicates; // Predicates array
  private ScalableArray mIndex = null; // Indxer if used
  
  public CompElement(String eName, Object[] predicates)
  {
    mName = eName;
    mPredicates = predicates;
  }
  
  public boolean isStar()
  {
    return "*".equals(mName);
  }
  
  /**
   * @return elements with this name, found once and cached
   */
  public SDElement[] getElements(SDDocument doc)
  {
    if (mElems==null)
    {
      mElems = doc.findElements(mName, null);
      if (mElems==null) mElems=new SDElement[0]; // If no such elements - empty result
    }
    
    return mElems;
  }
  
  public String getName()
  {
    return mName;
  }
  
  protected CompElement processPredicates(XPathEngine engine, SDCursor cursor)
  {
    return null;
  }

  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    return null;
  }
}
