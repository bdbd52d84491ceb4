package oracle.xdo.common.pdf.util;

import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;

/**
 * Object text helpers of the PDF merger.
 */
public class PDFUtil
{
  private PDFUtil() {}

  /**
   * Returns the object number that an entry refers to, or -1.
   */
  public static int getChildKey(String pObjText, String pKey)
  {
    String ref = (String)new PDFObject(pObjText).getDictionary().get(pKey);
    return (ref == null) ? -1 : PDFObjectUtil.getObjectNumber(ref);
  }

  /**
   * Frees an object and the outline items below it (/First) and after it (/Next).
   */
  public static void cleanObject(int pObjNo, PDFObjectDictionary pDict)
  {
    Integer key = new Integer(pObjNo);
    String objText = pDict.get(key);
    if (objText == null || "".equals(objText))
      return;
    pDict.free(key);
    int first = getChildKey(objText, "/First");
    if (first != -1)
      cleanObject(first, pDict);
    int next = getChildKey(objText, "/Next");
    if (next != -1)
      cleanObject(next, pDict);
  }
}
