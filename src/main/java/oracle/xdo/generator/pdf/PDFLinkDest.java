package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PDF Link Destination: a place on a page that links and outlines go to,
 * written as the destination array [page /XYZ x y 0]. With a link ID it is
 * also a named destination of the catalog.
 */
public class PDFLinkDest extends PDFObject
{
  private String mLinkID;
  private String mPageID;
  private float mX;
  private float mY;
  private boolean mUsePDFNameDest;

  public PDFLinkDest(int objNo, int genNo, String linkID)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    mLinkID = linkID;
  }

  /**
   * Set the place.
   * @param page the page
   * @param x x in PDF coordinates
   * @param y y in PDF coordinates
   */
  public void setDest(PDFPage page, float x, float y)
  {
    mPageID = page.getIDString();
    mX = x;
    mY = y;
  }

  public String getLinkID()
  {
    return mLinkID;
  }

  /** Links refer to this destination by its name instead of the object. */
  public void setUsePDFNameDest(boolean use)
  {
    mUsePDFNameDest = use;
  }

  public boolean getUsePDFNameDest()
  {
    return mUsePDFNameDest;
  }

  private String getDestArray()
  {
    return "[" + mPageID + "R /XYZ " + f2s(mX) + " " + f2s(mY) + " 0]";
  }

  /**
   * The entry of the catalog's /Dests, "/name [page /XYZ x y 0]", or null
   * while the place is not set.
   */
  public String getNamedDestination()
  {
    if (mPageID == null || mLinkID == null)
    {
      return null;
    }
    return "/" + mLinkID + " " + getDestArray();
  }

  public long output(OutputStream out) throws IOException
  {
    printL(getIDString() + "obj");
    printL(mPageID != null ? getDestArray() : "null");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
