/*
 * Collects what one page needs and writes its page dictionary. Content streams and annotations are
 * kept as object ID strings, not as objects, added through addContents and addAnnot; the Resources
 * ID is taken once at construction. output prints the parent, resources, contents, annotations and
 * page boxes, then drops both ID lists. A page is therefore output once, and nothing may be added
 * to it afterwards.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * PDF Page object
 */
public class PDFPage extends PDFObject
{
  public final static String RCS_ID = "$Header: xdo/src/oracle/xdo/generator/pdf/PDFPage.java /main/5 2008/11/07 14:57:55 xdodev Exp $";

  /** Parent */
  private PDFPages mParent;
  /** Resources */
  private String  mResourcesID;
  /** Contents (vector of stream objects) */
  private Vector  mContents;
  /** Width of the page */
  private float   mWidth;
  /** Height of the page */
  private float   mHeight;
  /** placeholder flag */
  private boolean mHasPlaceHolder;
  /**
   * ID strings of the annotations on this page.
   */
  private Vector mAnnots;
  /** Width of the trim */
  private float mTrimWidth = 0;
  /** Height of the trim */
  private float mTrimHeight = 0;

  public PDFPage(int objNo, int genNo, PDFPages parent,
                 PDFResources resources)
  {
    mContents = new Vector();
    mAnnots = new Vector();
    mObjNo = objNo;
    mGenNo = genNo;
    mParent = parent;
    // Only the ID string is kept, so the resources object must keep that object number.
    mResourcesID = resources.getIDString();
    mWidth = 612.0f;  // 8.5in * 72dpi
    mHeight = 792.0f; // 11in * 72dpi
    mHasPlaceHolder = false;
  }

  /**
   * Add a stream object which describes how to draw this page to the page.
   */
  public void addContents(PDFStream stream)
  {
    mContents.addElement(stream.getIDString());
  }

  /**
   * Add a stream's ID (i.e. "1 0") that describes how to draw this page
   * to the page.
   */
  public void addContents(String streamID) {
    mContents.addElement(streamID);
  }

  public void addAnnot(PDFAnnot annot) {
    mAnnots.addElement(annot.getIDString());
  }

  public void setPageSize(float width, float height) {
    mWidth = width;
    mHeight = height;
  }

  public void setTrimSize(float width, float height) {
    mTrimWidth = width;
    mTrimHeight = height;
  }

  public void setPlaceHolder(boolean flag)
  {
    mHasPlaceHolder = flag;
  }

  public boolean hasPlaceHolder()
  {
    return mHasPlaceHolder;
  }

  public float getWidth()
  {
    return mWidth;
  }

  public float getHeight()
  {
    return mHeight;
  }

  public long output(OutputStream output)
    throws IOException
  {
    printL(getIDString() + "obj");
    printL("<<");
    printL("/Type /Page");
    printL("/Parent " + mParent.getIDString() + "R");
    printL("/Resources " + mResourcesID + "R");

    int num = mContents.size();

    String id;
    // Contents is left out when there are no streams, written as a single reference for one
    // stream, and as an array for two or more.
    switch( num ) {

      case 0:
        break;

      case 1: {
        id = (String)mContents.elementAt(0);
        printL("/Contents " + id + "R");
        break;
      }
      
      default: {
        printL("/Contents [");
        for (int i=0; i<num; i++) {
          id = (String)mContents.elementAt(i);
          printL(id+"R");
        }
        printL("]");
      }
    }

    num = mAnnots.size();
    // The Annots array is written only when the page has annotations.
    if (num != 0) {
      printL("/Annots [");
      for( int i = 0; i < num; ++i ) {
        printL( (String)mAnnots.elementAt( i ) + "R" );
      }
      printL("]");
    }

    // MediaBox and CropBox both equal the page size and are anchored at the origin.
    printL("/MediaBox[ 0 0 " + f2s(mWidth) + " " + f2s(mHeight) + " ]");
    printL("/CropBox[ 0 0 " + f2s(mWidth) + " " + f2s(mHeight) + " ]");
    // A trim box is written only when both trim dimensions are positive, so the default of 0
    // leaves it out.
    if(mTrimWidth > 0 && mTrimHeight > 0 )
      printL("/TrimBox[ 0 0 " + f2s(mTrimWidth) + " " + f2s(mTrimHeight) + " ]");
    printL("/Rotate 0");
    
    
    printL(">>");
    printL("endobj");

    byte[] data = getBytes();
    output.write( data );

    // The lists are released after writing; another output or addContents call would then fail on
    // null.
    mContents = null;
    mAnnots = null;
    return data.length;
  }
}
