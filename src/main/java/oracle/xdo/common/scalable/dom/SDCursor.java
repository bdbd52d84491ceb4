/*
 * Tracks where an XPath evaluation stands in the scalable document. It holds a list of SDLocation
 * entries, usually one, plus a parent cursor that forms a chain for sub-expressions. Lookups for
 * the current location and for variables fall back along that parent chain when this cursor cannot
 * answer. The copy constructor clones the locations but shares the parent and the variable map, so
 * several evaluation contexts can move independently while seeing the same variables. The self,
 * descendant and ancestor flags are plain state held for callers.
 */
package oracle.xdo.common.scalable.dom;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.xdo.common.scalable.xpath.XPathEngine;

/**
 * Scalable DOM XPath tree navigator.
 *
 * Need a way to map to plain XML dom for query.
 */
public class SDCursor
{
  /**
   * Starts with capacity 4. Every constructor puts exactly one location in it, while
   * setStartFromAbsolute replaces all entries with a single root location, and setLocations with
   * those of a union's operands.
   */
  private ArrayList<SDLocation> mLocations = new ArrayList<SDLocation>(4);
  private SDCursor mParent;
  private HashMap<String, Object> mVariables;
  private XPathEngine mEngine;

  /* XPath relative path support.
   * Self not included here.
   */
  private boolean mSearchDecendant = false;
  private boolean mSearchAncestor = false;
  /* XPath relative path support. Self. */
  private boolean mSearchSelf = true;


  public SDCursor(XPathEngine engine, SDCursor parent, SDColumn col)
  {
    mEngine = engine;
    mParent = parent;
    mLocations.add(new SDLocation(col));
  }

  public SDCursor(XPathEngine engine, SDCursor parent, SDTable tbl)
  {
    mEngine = engine;
    mParent = parent;
    mLocations.add(new SDLocation(tbl));
  }

  // Copy constructor for creating a set of evaluating context.
  public SDCursor(SDCursor src)
  {
    // Each location is copied, so moving this cursor leaves the source untouched. The variable map
    // is shared by reference. The search flags are not copied, so they start at their defaults:
    // self on, the others off.
    this.mEngine = src.mEngine;
    this.mParent = src.mParent;
    for (int i = 0; i < src.mLocations.size(); i++) {
      mLocations.add(new SDLocation(src.mLocations.get(i)));
    }
    this.mVariables = src.mVariables;
  }

  public void reset()
  {
    // Only positions are rewound to zero; tables, columns and wildcard flags stay as they are.
    for (int i = 0; i < mLocations.size(); i++) {
      mLocations.get(i).resetToBegin();
    }
  }

  public void setStartFromAbsolute(SDDocument doc)
  {
    // Drops all relative locations so evaluation restarts from the root table at its first record.
    mLocations.clear();
    mLocations.add(new SDLocation(doc.getRoot()));
  }

  // Takes the locations of the given cursors in turn, as the node set of a union.
  public void setLocations(SDCursor[] srcs)
  {
    mLocations.clear();
    for (SDCursor src : srcs)
      mLocations.addAll(src.mLocations);
  }

  public SDLocation getCurrent()
  {
    // With zero or several locations there is no single current one. The answer then comes from
    // the nearest ancestor cursor holding exactly one, or null at the top of the chain.
    if (mLocations.size() != 1)
      return mParent != null ? mParent.getCurrent() : null;
    else
      return mLocations.get(0);
  }

  public SDLocation getLocation()
  {
    // Unlike getCurrent, any non-empty list answers with its first entry; only an empty list
    // defers to the parent.
    if (mLocations.size() > 0)
      return mLocations.get(0);
    return mParent != null ? mParent.getLocation() : null;
  }
 
  public void updateLocation(String elemName, boolean attribute)
  {
    // A wildcard step keeps every location and just marks it as derived from a wildcard.
    if (elemName.equals("*")) {
      // Wildcard, still keeping the previous location information.
      for (int locIdx = 0; locIdx < mLocations.size(); locIdx++) {
        mLocations.get(locIdx).setWildcards(true);
      }
    } else {
      SDDocument doc = mEngine.getDocument();
      SDElement[] elems = doc.findElements(elemName, null);
      // The document-wide match list is then looked up again per location. A location backed by a
      // join set takes that set's distinct elements; otherwise the search is scoped under the
      // location's table.
      for (int locIdx = 0; locIdx < mLocations.size();locIdx++) {
          // TODO: more filter logic here.
          // Follow XPath filter rules to evaluate each subjective.
          // We need hooks for function resolver and such environment.
          SDLocation loc = mLocations.get(locIdx);
          if (loc.getValueSet() != null) {
            SDJoinTables jt = loc.getValueSet();
            SDElement[] selems = jt.getUniqueElements();
          } else {
            elems = doc.findElements(elemName, loc.getTable());
            mLocations.set(locIdx, getLocation(loc, elems));
          }
      }
    }
  }

  // Follow parent element for a location.
  public void gotoParentLocation(XPathEngine engine)
  {
    // Each location steps up on its own; see SDLocation.gotoParent for how a column or a table
    // record moves.
    for (int locIdx = 0; locIdx < mLocations.size(); locIdx++) {
      mLocations.get(locIdx).gotoParent();
    }
  }

  private SDLocation getLocation(SDLocation srcLoc, SDElement[] elems)
  {
    // Search within the elems of same table with this cursor.
    if (elems != null && elems.length > 0) {
      // Only column elements supply a table, so a non-column entry matches only a source location
      // whose table is also null. Example: for a source on table T and elems [column c of U,
      // column d of T], d matches, and a copy of the source pointing at d is returned. With no
      // match the parent cursor retries the same list, and the top cursor gives SDLocation.DUMMY.
      // A null or empty list returns the public getLocation result instead.
      for (int i = 0; i < elems.length; i++) {
        SDTable table = null;
        SDColumn column = null;
        if (elems[i] instanceof SDColumn) {
          column = (SDColumn)elems[i];
          table = column.getTable();
        }
        // This compare works for both cases:
        // 1. same direction elements,
        // 2. cross-table, especially from column to another table with relation of parent-child.
        // TODO: Do we want to support cross different relation columns, like could the sequence or index numbers same?
        if (srcLoc.getTable() == table) {
            SDLocation location = new SDLocation(srcLoc);
            location.setColumn(column);
            return location;
        }
      }
      // Going to search to ancestors. Don't we need to check parent at first?
      return (mParent != null ? mParent.getLocation(srcLoc, elems) : SDLocation.DUMMY);
    } else
      return getLocation();
  }

  /**
   *
   * Variable support, finding variable from itself, ancestor is for sub-expressions.
   *
   * \/*[counter=1]/test[$counts=1/item/count].
   *
   */
  public void setVariable(String name, Object value)
  {
    // The map is created on first use. An existing map may be shared with copies made by the copy
    // constructor, so a value set here is visible to them too.
    if (mVariables == null) {
      mVariables = new HashMap<String,Object>();
    }
    mVariables.put(name, value);
  }

  public Object getVariable(String name)
  {
    // A null result, whether the name is missing or stored as null, sends the lookup to the parent
    // cursor, so inner contexts shadow outer variables of the same name.
    Object result = null;
    if (mVariables != null) {
      result = mVariables.get(name);
    }
    if (result == null && mParent != null) {
      result = mParent.getVariable(name);
    }
    return result;
  }

  public boolean isSearchDecendant()
  {
    return mSearchDecendant;
  }

  public void setSearchDecendant(boolean searchDecendant)
  {
    this.mSearchDecendant = searchDecendant;
  }

  public boolean isSearchAncestor()
  {
    return mSearchAncestor;
  }

  public void setSearchAncestor(boolean searchAncestor)
  {
    this.mSearchAncestor = searchAncestor;
  }

  public boolean isSearchSelf()
  {
    return mSearchSelf;
  }

  public void setSearchSelf(boolean searchSelf)
  {
    this.mSearchSelf = searchSelf;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    // One line per location, joined by newlines, each showing the value at that location's current
    // position.
    for (int locIdx = 0;locIdx < mLocations.size();locIdx++) {
      if (sb.length() > 0)
        sb.append('\n');
      sb.append(mLocations.get(locIdx).getValue());
    }
    return sb.toString();
  }

}
