package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * PDF Outline: the root of the outline tree (no title), or one item with
 * its title, its destination or URI, and its children.
 */
public class PDFOutline extends PDFObject
{
  private String mTitle;
  private String mName;
  private int mLevel;
  private PDFLinkDest mDest;
  private String mURI;
  private int mFlags;

  private PDFOutline mParent;
  private PDFOutline mPrev;
  private PDFOutline mNext;
  private Vector mKids = new Vector();
  private int mCount;

  /** The root. */
  public PDFOutline(int objNo, int genNo)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    mLevel = -1;
  }

  /**
   * An item.
   * @param dest destination, or null
   * @param uri URI to open, or null
   * @param flags style: 1 italic, 2 bold
   */
  public PDFOutline(int objNo, int genNo, String title, String name, int level,
                    PDFLinkDest dest, String uri, int flags)
  {
    this(objNo, genNo);
    mTitle = title;
    mName = name;
    mLevel = level;
    mDest = dest;
    mURI = uri;
    mFlags = flags;
  }

  public String getName()
  {
    return mName;
  }

  public int getLevel()
  {
    return mLevel;
  }

  public void addKid(PDFOutline kid)
  {
    mKids.addElement(kid);
  }

  /**
   * Link the items to their parents and siblings.
   * @return the number of items below this one
   */
  public int resolveRelations()
  {
    mCount = 0;
    for (int i = 0; i < mKids.size(); i++)
    {
      PDFOutline kid = (PDFOutline)mKids.elementAt(i);
      kid.mParent = this;
      kid.mPrev = i > 0 ? (PDFOutline)mKids.elementAt(i - 1) : null;
      kid.mNext = i + 1 < mKids.size() ? (PDFOutline)mKids.elementAt(i + 1) : null;
      mCount += 1 + kid.resolveRelations();
    }
    return mCount;
  }

  public long output(OutputStream out) throws IOException
  {
    printL(getIDString() + "obj");
    printL("<<");
    if (mParent == null)
    {
      printL("/Type /Outlines");
    }
    else
    {
      print("/Title (");
      printS(mTitle != null ? mTitle : "");
      printL(")");
      printL("/Parent " + mParent.getIDString() + "R");
      if (mPrev != null)
        printL("/Prev " + mPrev.getIDString() + "R");
      if (mNext != null)
        printL("/Next " + mNext.getIDString() + "R");
      if (mDest != null)
        printL("/Dest " + mDest.getIDString() + "R");
      else if (mURI != null)
      {
        print("/A << /S /URI /URI (");
        printS(mURI);
        printL(") >>");
      }
      if (mFlags != 0)
        printL("/F " + mFlags);
    }
    if (!mKids.isEmpty())
    {
      printL("/First " + ((PDFOutline)mKids.firstElement()).getIDString() + "R");
      printL("/Last " + ((PDFOutline)mKids.lastElement()).getIDString() + "R");
      printL("/Count " + mCount);
    }
    printL(">>");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
