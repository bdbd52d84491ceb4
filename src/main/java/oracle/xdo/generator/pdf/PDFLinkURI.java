/*
 * Writes a Link annotation whose action opens a URI. Like the internal link, it stores the
 * rectangle as two corners. output prints the URI action string, encrypted and escaped when the
 * object is encrypted, then a zero-width border and optional flags.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.pdf.PDFString;

/**
 * PDF Link annotation
 * (Link to a URI)
 */
public class PDFLinkURI extends PDFAnnot
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/generator/pdf/PDFLinkURI.java,v 1.4 2007/08/08 21:45:55 pdfdev Exp $";
  
  /** Link destination */
  private String mURI;
  /** Link area (in Page coords) */
  private float mX1, mX2, mY1, mY2;

  public PDFLinkURI(int objNo, 
                    int genNo, 
                    float x, 
                    float y, 
                    float width, 
                    float height, 
                    String uri)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    mX1 = x;
    mY1 = y;
    mX2 = x + width;
    // Width and height are added to the origin, so the rectangle is stored by its corners.
    mY2 = y + height;
    mURI = uri;
  }

  public long output(OutputStream o)
    throws IOException
  {
    printL(getIDString() + "obj");
    printL("<<");
    printL("/Subtype /Link");
    printL("/Rect [ " + 
           f2s(mX1) + " " + f2s(mY1) + " " + 
           f2s(mX2) + " " + f2s(mY2) + " ]");

    print("/A << /S /URI /URI (");
    if( mDoEncrypt )
    {
      // An encrypted URI is turned into ISO-8859-1 bytes, encrypted, then escaped, so cipher bytes
      // such as ')' cannot end the literal string early.
      printB( PDFString.escape( encrypt(mURI.getBytes("ISO-8859-1"))));    
    }  
    else
    {
      // An unencrypted URI is escaped as text.
      print(PDFString.escape(mURI));
    }
    printL(") >>");

    printL("/Border [ 0 0 0 ]");
    if (mFlag != null) {
      printL("/F " + mFlag.intValue());
    }
    printL(">>");
    printL("endobj");

    byte[] bytes = getBytes();
    o.write(bytes);
    return bytes.length;
  }
}
