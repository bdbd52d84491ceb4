/*
 * Writes a file specification dictionary that names the Flash file under /F and embeds it by
 * referencing the SWF stream object under /EF. The stream's ID is captured in the constructor, so
 * that stream must already have its object number when this object is created.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;

public class FlashFilespec extends PDFObject {

  String mSWFStreamID = null;

  String mFilename = null;


  public FlashFilespec(int objNum, int genNum, FlashStream swfStream,
      String filename) {
    mObjNo = objNum;
    mGenNo = genNum;
    mSWFStreamID = swfStream.getIDString();
    mFilename = filename;
  }


  @Override
  public long output(OutputStream out) throws IOException {
    printL(getIDString() + "obj");

    print("<</F (");
    printS(mFilename);
    printL(") /EF << /F " + mSWFStreamID + "R >> /Type /Filespec>>");

    printL("endobj");

    byte[] bytes = getBytes();
    out.write(bytes);
    return bytes.length;
  }

}
