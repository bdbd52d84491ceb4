package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.xpath.XPathEngine;
import oracle.xdo.common.scalable.xpath.XPathEngine.ObjType;

// Path
public class CompPath extends CompObj
{
  private boolean mIsAbsolute;
  private Object[] mSteps; // CompStep

  public CompPath(boolean isAbsolute, Object[] steps)
  {
    mIsAbsolute = isAbsolute;
    mSteps = steps;
  }

  /**
   * Moves the cursor along the steps of the path
   */
  public Object process(XPathEngine engine, SDCursor cursor, ObjType outType)
  {
    boolean attribute = false;

    // Absolute path option
    if (mIsAbsolute) cursor.setStartFromAbsolute(engine.getDocument());

    for (int i = 0; i < mSteps.length; i++)
    {
      if (engine.hasError()) return null;
      
      CompStep step = (CompStep) mSteps[i];

      switch (step.getAxis())
      {
      case 52: // ancestor-or-self
      {
        cursor.setSearchAncestor(true);
        cursor.setSearchSelf(true);
      }
      break;
      
      case 46: // ancestor
      {
        cursor.setSearchAncestor(true);
        cursor.setSearchSelf(false);
      }
      break;
      
      case 47: // attribute
      {
        attribute=true;
      }
      break;
      
      case 44: // child
      {
        cursor.setSearchSelf(true);
        attribute = false;
        cursor.setSearchDecendant(false);
      }
      break;
      
      case 51: // descendant
      {
        cursor.setSearchDecendant(true);
        cursor.setSearchSelf(false);
      }
      break;
      
      case 7:
      case 55: // descendant-or-self
      {
        cursor.setSearchDecendant(true);
        cursor.setSearchSelf(true); 
      }
      break;

      case 50:
      {
        engine.logError(this, "Axis following:: not supported.");
        return null;
      }

      case 53:
      {
        engine.logError(this, "Axis following-sibling:: not supported.");
        return null;
      }

      case 48:
      {
        engine.logError(this, "Axis namespace:: not supported.");
        return null;
      }

      case 49:
      {
        engine.logError(this, "Axis preceding:: not supported.");
        return null;
      }

      case 54:
      {
        engine.logError(this, "Axis preceding-sibling:: not supported.");
        return null;
      }
      
      case 30:
      case 45: // Single step to parent
      {
        cursor.gotoParentLocation(engine);
        
        // Has find parent location
        cursor.setSearchAncestor(false);
        cursor.setSearchSelf(true);
      }
      break;

      case 6:
      case 29:
      case 43: // self
      {
        cursor.setSearchSelf(true);
      }
      break;

      } // switch

      // Search first
      if (step.getNode() != null && step.getNode() instanceof CompElement)
      {
        CompElement cElem = (CompElement) step.getNode();
        cursor.updateLocation(cElem.getName(), attribute);
        attribute = false; // Reset if was set

      }
      
    } // For steps

    if (engine.hasError()) return null;

    return null;
  }
}
