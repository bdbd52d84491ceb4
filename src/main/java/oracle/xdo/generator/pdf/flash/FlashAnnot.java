/*
 * Writes a Screen annotation object that places a Flash XObject on a page. The constructor
 * captures the object IDs of the page, of the XObject used as normal appearance (/AP /N) and of
 * the action under /AA /PV. output then prints the dictionary with those references, a title
 * naming the source file and the rectangle.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFAnnot;
import oracle.xdo.generator.pdf.PDFPage;

public class FlashAnnot extends PDFAnnot {
  String mXObjectID = null;

  String mActionID = null;

  String mPageID = null;

  String mFilename = null;

  float[] mRect = null;


  /**
   * Constructor
   */
  public FlashAnnot(int objNo, int genNo, PDFPage page, FlashXObject xobject,
      FlashAction action, String filename, float[] rect) {
    mObjNo = objNo;
    mGenNo = genNo;
    // IDs are read at construction, so these objects must already have their numbers assigned, and
    // a null argument throws here.
    mXObjectID = xobject.getIDString();
    mActionID = action.getIDString();
    mPageID = page.getIDString();
    mFilename = filename;
    mRect = rect;
  }


  @Override
  public long output(OutputStream out) throws IOException {
    printL(getIDString() + "obj");
    print("<<");
    print("/F 4 /AP << /N " + mXObjectID + "R >> /AA <</PV " + mActionID + "R>> /Border [0 0 1] ");
     
    print("/T (");
     printS("Annotation from " + mFilename);
     
    print(") /Rect [ ");
    // Exactly the first four entries of mRect are printed, so rect must hold at least four
    // numbers.
    for(int i = 0; i < 4; i++) {
      print((Float.toString(mRect[i]) + " "));
    }
    print("] /Type /Annot /Subtype /Screen /P "+ mPageID + "R ");
    
    printL("/BS << /W 1 /Type /Border /S /S >> /MK << >> >>");

    printL("endobj");

    byte[] bytes = getBytes();
    out.write(bytes);
    return bytes.length;

  }
}
