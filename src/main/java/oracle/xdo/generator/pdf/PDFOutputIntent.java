/*
 * Writes an OutputIntent dictionary object with the subtype as a name, an optional condition text
 * and an optional reference to an ICC profile stream, which is written as its own object.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PDF OutputIntent dictionary: the output condition and its ICC profile.
 */
public class PDFOutputIntent extends PDFObject
{
  private String mSubtype;
  private PDFStream mProfile;
  private String mInfo;

  /**
   * @param subtype e.g. "GTS_PDFA1"
   */
  public PDFOutputIntent(int objNo, int genNo, String subtype)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    mSubtype = subtype;
  }

  public void setDestOutputProfile(PDFStream profile)
  {
    mProfile = profile;
  }

  /** Identifies the output condition, e.g. "sRGB IEC61966-2.1". */
  public void setInfo(String info)
  {
    mInfo = info;
  }

  public long output(OutputStream out) throws IOException
  {
    printL(getIDString() + "obj");
    printL("<<");
    printL("/Type /OutputIntent");
    // The subtype is given without its slash, so "GTS_PDFA1" becomes /S /GTS_PDFA1.
    printL("/S /" + mSubtype);
    if (mInfo != null)
    {
      print("/OutputConditionIdentifier (");
      printS(mInfo);
      printL(")");
      // The same text fills both keys, and printS escapes and encrypts each copy with this
      // object's key.
      print("/Info (");
      printS(mInfo);
      printL(")");
    }
    if (mProfile != null)
    {
      printL("/DestOutputProfile " + mProfile.getIDString() + "R");
    }
    printL(">>");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
