package oracle.xdo.common.pdf.util;

/**
 * Object texts of a standard Type1 font and its encoding.
 */
public class Type1FontDef
{
  public Type1FontDef()
  {
  }

  /**
   * Returns the encoding object.
   * @param objNo its object number
   */
  public String getEncodingDef(String objNo)
  {
    return objNo + " 0 obj\n<< /Type /Encoding /BaseEncoding /WinAnsiEncoding >>\nendobj";
  }

  /**
   * Returns the font object. Its encoding is the object just before it.
   * @param baseFont standard Type1 font name, e.g. Helvetica
   * @param fontName the font's resource name
   * @param objNo its object number
   */
  public String getFontDef(String baseFont, String fontName, String objNo)
  {
    int encodingNo = Integer.parseInt(objNo) - 1;
    return objNo + " 0 obj\n<< /Type /Font /Subtype /Type1 /Name /" + fontName + " /BaseFont /"
      + baseFont + " /Encoding " + encodingNo + " 0 R >>\nendobj";
  }
}
