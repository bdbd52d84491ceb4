/*
 * Writes a Link annotation that jumps to a destination inside the document. The constructor turns
 * a position and size into the two corners of the annotation rectangle. output prints the
 * dictionary with a named or indirect destination, a zero-width border and the optional annotation
 * flags from PDFAnnot.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PDF Link Source Object
 * (Source of a Link inside a PDF document)
 */
public class PDFLinkSrc extends PDFAnnot
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/generator/pdf/PDFLinkSrc.java,v 1.4 2007/08/08 21:45:55 pdfdev Exp $";
  
  /** Link destination */
  private PDFLinkDest mDest;
  /** Link area (in Page coords) */
  private float mX1, mX2, mY1, mY2;

  public PDFLinkSrc(int objNo, 
                    int genNo, 
                    float x, 
                    float y, 
                    float width, 
                    float height, 
                    PDFLinkDest dest)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    mX1 = x;
    mY1 = y;
    // Corners are stored, not the size: x=72, y=700, width=100, height=12 gives the rectangle 72
    // 700 172 712.
    mX2 = x + width;
    mY2 = y + height;
    mDest = dest;
  }

  public long output(OutputStream o)
    throws IOException
  {
    printL(getIDString() + "obj");
    printL("<<");
    printL("/Type /Annot");
    printL("/Subtype /Link");
    printL("/Rect [ " + 
           f2s(mX1) + " "+ 
           f2s(mY1) + " " + 
           f2s(mX2) + " " + 
           f2s(mY2) + " ]");

    // A named destination is used only when the target asks for one and has a link ID; otherwise
    // the destination object is referenced by number.
    if( mDest.getUsePDFNameDest() && mDest.getLinkID() != null ) {
      printL("/Dest /" + mDest.getLinkID() );
    } else {
      printL("/Dest " + mDest.getIDString() + "R");
    }
    // A zero-width border keeps the link area from being outlined.
    printL("/Border [ 0 0 0 ]");
    
    // The /F flags are written only when PDFAnnot's flag is set.
    if (mFlag != null) {
      printL("/F " + mFlag.intValue());
    }

    printL(">>");
    printL("endobj");

    byte[] data = getBytes();
    o.write(data);
    return data.length;
  }
}
