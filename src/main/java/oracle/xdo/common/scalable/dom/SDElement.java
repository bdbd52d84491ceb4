package oracle.xdo.common.scalable.dom;

/**
 * A named element of a scalable document: a table or a column. Elements sharing a name are
 * chained through getNext.
 */
public abstract class SDElement
{
  SDDocument mDoc;
  String     mName;
  SDTable    mParent;
  private int       mUniqueID;
  private SDElement mNext;
  private String    mFullPath;

  SDElement(SDDocument doc, SDTable parent, String name, int uid)
  {
    mDoc = doc;
    mParent = parent;
    mName = name;
    mUniqueID = uid;
  }

  public String getName()
  {
    return mName;
  }

  public SDElement getNext()
  {
    return mNext;
  }

  public void setNext(SDElement next)
  {
    mNext = next;
  }

  public int getUniqueID()
  {
    return mUniqueID;
  }

  /**
   * The element's parent table, null for the root table.
   */
  public SDElement getParent()
  {
    return mParent;
  }

  /**
   * The names from the root table down to this element, each after a "/".
   */
  public String getFullPath()
  {
    if (mFullPath == null)
      mFullPath = (mParent == null ? "" : mParent.getFullPath()) + SDDocument.PATH_SEPARATOR + mName;
    return mFullPath;
  }
}
