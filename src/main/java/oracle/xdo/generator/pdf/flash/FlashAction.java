package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;

/**
 * Rendition action that plays the Flash file of a Screen annotation: a
 * media rendition whose clip is the embedded SWF.
 */
public class FlashAction extends PDFObject
{
  private String mFilespecID;
  private String mAnnotID;
  private String mFilename;

  /**
   * @param annotNo object number of the Screen annotation that plays it
   */
  public FlashAction(int objNo, int genNo, FlashFilespec filespec, int annotNo,
                     String filename)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    mFilespecID = filespec.getIDString();
    mAnnotID = annotNo + " 0 ";
    mFilename = filename;
  }

  public long output(OutputStream out) throws IOException
  {
    printL(getIDString() + "obj");
    printL("<< /Type /Action /S /Rendition /OP 0 /AN " + mAnnotID + "R");
    print("/R << /Type /Rendition /S /MR /N (");
    printS(mFilename);
    print(") /C << /Type /MediaClip /S /MCD /CT (");
    printS("application/x-shockwave-flash");
    printL(") /D " + mFilespecID + "R >>");
    printL("/P << /Type /MediaPlayParams /BE << /C true >> >> >> >>");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
