/*
 * Holds a form XObject: a memory-backed stream whose content is set at construction and whose
 * dictionary entries are assembled only when output is called. output builds the XObject keys, the
 * bounding box, an optional Resources reference and an optional transparency group. It passes them
 * to the stream as extra entries and lets PDFStream write the object. Because resources and the
 * group flag are read at output time, their setters must run before it.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PDF FormXObject
 */
public class PDFFormXObject extends PDFStream
{
  private String mName;
  private float mWidth;
  private float mHeight;
  private boolean mIsGroup;

  private PDFResources mResources;

  public 
  PDFFormXObject(int objNo, 
                 int genNo, 
                 String name,
                 float width,
                 float height,
                 String contents,
                 PDFResources resources
                 )
  {
    super(objNo, genNo, STREAM_MEM);
    mName = name;
    mWidth = width;
    mHeight = height;
    mResources = resources;
    if(contents != null)
    {
      // A null contents leaves the stream empty.
      this.append(contents);
    }
  }

  public void setResources(PDFResources r)
  {
    mResources = r;
  }

  public PDFResources getResources()
  {
    return mResources;
  }

  public String getName()
  {
    return mName;
  }

  public void setIsGroup(boolean isgroup)
  {
    mIsGroup = isgroup;
  }

  public long output(OutputStream out)
    throws IOException
  {
    StringBuffer entries = new StringBuffer();
    entries.append("/Type/XObject/Subtype/Form/FormType 1");

    // The bounding box starts at the origin and spans the given width and height, in Java float
    // formatting; e.g. 100 by 50 gives [0 0 100.0 50.0].
    entries.append("/BBox[0 0 " + mWidth + " " + mHeight + "]");

    if(mResources != null)
    {
      entries.append("/Resources " + 
                     mResources.getIDString() + "R");
    }

    // The form is marked as a transparency group only after setIsGroup(true).
    if(mIsGroup)
    {
      entries.append("/Group <</S /Transparency>>");
    }

    setAdditionalEntries(entries.toString());

    return super.output(out);
  }
}
