package oracle.xdo.template.pdf.scalable;

import java.util.Hashtable;

/**
 * A PDF object held as text whose value is a dictionary (a stream's data
 * follows it unchanged).
 */
public class PDFObject
{
  /** "N G obj", or empty for a bare dictionary. */
  private String mHeader;
  private Hashtable mDictionary;
  /** the text after the dictionary: the stream and "endobj" */
  private String mRest;

  public PDFObject(String pObjText)
  {
    int start = PDFObjectUtil.getBodyIndex(pObjText);
    int end = PDFObjectUtil.skipValue(pObjText, start);
    mHeader = pObjText.substring(0, start).trim();
    mDictionary = PDFObjectUtil.parseDictionary(pObjText.substring(start, end));
    mRest = pObjText.substring(end);
  }

  /**
   * Returns the dictionary ("/Key" to value text); changes to it are written by toString().
   */
  public Hashtable getDictionary()
  {
    return mDictionary;
  }

  /**
   * Returns the object text with its header.
   */
  public String toString()
  {
    String dict = PDFObjectUtil.makeDictionary(mDictionary) + mRest;
    return (mHeader.length() > 0) ? mHeader + "\n" + dict : dict;
  }
}
