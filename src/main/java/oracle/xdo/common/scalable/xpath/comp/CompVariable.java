/*
 * Names a variable by the local part of a CompName and, on each process call, reads its value from
 * the cursor and converts it to the requested type.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

public class CompVariable extends CompObj
{
  private String mVarName;
  
  public CompVariable(CompObj obj)
  {
    // Any other argument leaves mVarName null, and that null is what process later passes to
    // getVariable.
    if (obj instanceof CompName)
    {
      mVarName = ((CompName)obj).getName();
    }
  }

  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    return convertToOutType(this, engine, cursor.getVariable(mVarName), outType);
  }
}
