/*
 * Writes a flat page tree node: each page added becomes a direct kid, stored by its ID string.
 * output prints the Kids array followed by a Count equal to the number of kids.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * PDF Pages object
 */
public class PDFPages extends PDFObject
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/generator/pdf/PDFPages.java,v 1.4 2007/08/08 21:45:55 pdfdev Exp $";

  /** Kids */
  private Vector mKids;

  public PDFPages(int objNo, int genNo)
  {
    mKids = new Vector();
    mObjNo = objNo;
    mGenNo = genNo;
  }

  /**
   * Add a page to this Pages object
   */
  public void addPage(PDFPage page)
  {
    // Only the page's ID string is kept; that page must also have been built with this object as
    // its parent.
    mKids.addElement(page.getIDString());
  }

  public long output(OutputStream o)
    throws IOException
  {
    printL(getIDString() + "obj");
    printL("<<");
    printL("/Type /Pages");
    printL("/Kids [");
    for(int i = 0; i < mKids.size(); i++)
    {
      printL((String)mKids.elementAt(i) + "R");
    }
    printL("]");
    // Every kid is a page, so the number of kids is the page count that Count requires.
    printL("/Count " + mKids.size());
    printL(">>");
    printL("endobj");

    byte[] data = getBytes();
    o.write(data);
    return data.length;
  }

}
