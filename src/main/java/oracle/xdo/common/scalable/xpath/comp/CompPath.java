/*
 * Walks a compiled location path by setting up and moving a shared SDCursor one step at a time.
 * For each CompStep, the axis sets the cursor's search flags (self, ancestor, descendant) or, for
 * parent, moves the cursor at once. An element node test then calls updateLocation with its name.
 * The cursor is changed in place, so the path's result is the cursor's new location, and the
 * return value is always null. Unsupported axes log an error and end the walk.
 */
package oracle.xdo.common.scalable.xpath.comp;

import static oracle.xdo.common.scalable.xpath.XPathParserConstants.*;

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
    // Set by an attribute axis and used by the next element name test, so that @x looks up an
    // attribute named x; it is cleared after that lookup and by a child step.
    boolean attribute = false;

    // Absolute path option
    if (mIsAbsolute) cursor.setStartFromAbsolute(engine.getDocument());

    for (int i = 0; i < mSteps.length; i++)
    {
      // Stops before the next step once an earlier step or cursor update has logged an error.
      if (engine.hasError()) return null;
      
      CompStep step = (CompStep) mSteps[i];

      switch (step.getAxis())
      {
      case AXIS_ANCESTOR_OR_SELF: // ancestor-or-self
      {
        cursor.setSearchAncestor(true);
        cursor.setSearchSelf(true);
      }
      break;
      
      case AXIS_ANCESTOR: // ancestor
      {
        cursor.setSearchAncestor(true);
        cursor.setSearchSelf(false);
      }
      break;
      
      case AXIS_ATTRIBUTE: // attribute
      {
        attribute=true;
      }
      break;
      
      // Turns off descendant search, so a flag left by an earlier // step does not carry into this
      // step.
      case AXIS_CHILD: // child
      {
        cursor.setSearchSelf(true);
        attribute = false;
        cursor.setSearchDecendant(false);
      }
      break;
      
      case AXIS_DESCENDANT: // descendant
      {
        cursor.setSearchDecendant(true);
        cursor.setSearchSelf(false);
      }
      break;
      
      // A // between steps is handled exactly like descendant-or-self::.
      case SLASHSLASH:
      case AXIS_DESCENDANT_OR_SELF: // descendant-or-self
      {
        cursor.setSearchDecendant(true);
        cursor.setSearchSelf(true); 
      }
      break;

      case AXIS_FOLLOWING:
      {
        engine.logError(this, "Axis following:: not supported.");
        return null;
      }

      case AXIS_FOLLOWING_SIBLING:
      {
        engine.logError(this, "Axis following-sibling:: not supported.");
        return null;
      }

      case AXIS_NAMESPACE:
      {
        engine.logError(this, "Axis namespace:: not supported.");
        return null;
      }

      case AXIS_PRECEDING:
      {
        engine.logError(this, "Axis preceding:: not supported.");
        return null;
      }

      case AXIS_PRECEDING_SIBLING:
      {
        engine.logError(this, "Axis preceding-sibling:: not supported.");
        return null;
      }
      
      // .. and parent:: move the cursor right away rather than setting a flag. Ancestor search is
      // then cleared so the following name test looks at the parent itself.
      case DOTDOT:
      case AXIS_PARENT: // Single step to parent
      {
        cursor.gotoParentLocation(engine);
        
        // Has find parent location
        cursor.setSearchAncestor(false);
        cursor.setSearchSelf(true);
      }
      break;

      // A plain slash, . and self:: only turn on self search; the ancestor and descendant flags
      // keep whatever earlier steps set.
      case SLASH:
      case DOT:
      case AXIS_SELF: // self
      {
        cursor.setSearchSelf(true);
      }
      break;

      } // switch

      // Search first
      if (step.getNode() != null && step.getNode() instanceof CompElement)
      {
        CompElement cElem = (CompElement) step.getNode();
        // The name test runs after the axis flags are in place. The attribute flag applies to this
        // lookup only.
        cursor.updateLocation(cElem.getName(), attribute);
        attribute = false; // Reset if was set

      }
      
    } // For steps

    if (engine.hasError()) return null;

    return null;
  }
}
