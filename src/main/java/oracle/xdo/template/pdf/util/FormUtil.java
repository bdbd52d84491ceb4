package oracle.xdo.template.pdf.util;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;

import org.apache.pdfbox.cos.COSString;

/**
 * Text helpers for the objects of forms and page trees.
 */
public class FormUtil
{
  private FormUtil() {}

  /**
   * Sets /Producer in the document information dictionary.
   * @param pInfoKey object number of the /Info dictionary; nothing is done if it is null
   */
  public static void modifyDocSummary(Integer pInfoKey, Hashtable pStorage, String pProducer)
  {
    if (pInfoKey == null)
      return;
    PDFObject info = new PDFObject((String)pStorage.get(pInfoKey));
    info.getDictionary().put("/Producer", "<" + new COSString(pProducer).toHexString() + ">");
    pStorage.put(pInfoKey, info.toString());
  }

  /**
   * Returns the number after the last object number; nothing is reserved.
   */
  public static Integer getNextObjectNo(Vector pObjectNumbers)
  {
    return new Integer(((Integer)pObjectNumbers.lastElement()).intValue() + 1);
  }

  /**
   * Adds an object at the next object number (generation 0).
   */
  public static void addNewObject(String pObjText, PDFObjectDictionary pDict)
  {
    pDict.add(pObjText);
  }

  /**
   * Returns the /Rect array text of a widget.
   */
  public static String getRectArray(Integer pWidgetKey, Hashtable pStorage)
  {
    return (String)new PDFObject((String)pStorage.get(pWidgetKey)).getDictionary().get("/Rect");
  }

  /**
   * Returns the numbers of a rectangle array: llx, lly, urx, ury.
   */
  public static String[] getRectangle(String pRectArray)
  {
    StringTokenizer tokens = new StringTokenizer(pRectArray, "[] \t\r\n");
    String[] coords = new String[tokens.countTokens()];
    for (int i = 0; i < coords.length; i++)
      coords[i] = tokens.nextToken();
    return coords;
  }

  /**
   * Returns the index of an entry's key in an object text, or -1.
   */
  public static int getAttrIndex(String pKey, String pObjText)
  {
    Matcher m = Pattern.compile(Pattern.quote(pKey) + "(?![^\\s()<>\\[\\]{}/%])").matcher(pObjText);
    return m.find() ? m.start() : -1;
  }

  /**
   * Returns the number of the object that holds the /Annots array of a page.
   * An array written in the page is moved into an object of its own.
   * @return the object number, or null if the page has no annotations
   */
  public static Integer getAnnotsKey(Integer pPageKey, PDFObjectDictionary pDict)
  {
    if (pPageKey == null)
      return null;
    PDFObject page = new PDFObject(pDict.get(pPageKey));
    String annots = (String)page.getDictionary().get("/Annots");
    if (annots == null)
      return null;
    if (!annots.startsWith("["))
      return new Integer(PDFObjectUtil.getObjectNumber(annots));
    Integer annotsKey = pDict.add(annots);
    page.getDictionary().put("/Annots", annotsKey + " 0 R");
    pDict.put(pPageKey, page.toString());
    return annotsKey;
  }

  /**
   * Returns the number of the object that holds the /AcroForm dictionary:
   * the form's own object, or the catalog when the form is written in it.
   * @return the object number, or null if the document has no form
   */
  public static Integer getAcroFormKey(Integer pRootKey, PDFObjectDictionary pDict)
  {
    String acroForm = (String)new PDFObject(pDict.get(pRootKey)).getDictionary().get("/AcroForm");
    if (acroForm == null)
      return null;
    return acroForm.startsWith("<<") ? pRootKey : new Integer(PDFObjectUtil.getObjectNumber(acroForm));
  }

  /**
   * Adds a reference before the last ']' of an array text.
   */
  public static String addRefToArray(String pArray, String pRef)
  {
    int end = pArray.lastIndexOf(']');
    return pArray.substring(0, end) + " " + pRef + pArray.substring(end);
  }

  /**
   * Removes the references to an object from an array text.
   * @param pObjNo the object number
   */
  public static String removeRefFromArray(String pArray, String pObjNo)
  {
    return pArray.replaceAll("(?<![0-9])" + pObjNo + "\\s+\\d+\\s+R", "");
  }

  /**
   * Returns the dictionary (or its reference) that starts at pFrom.
   */
  public static String getDictionary(int pFrom, String pText)
  {
    return pText.substring(pFrom, PDFObjectUtil.skipValue(pText, pFrom)).trim();
  }

  /**
   * Returns the array (or its reference) that starts at pFrom.
   */
  public static String getArray(int pFrom, String pText)
  {
    return getDictionary(pFrom, pText);
  }

  /**
   * Returns the object numbers of the pages, in page order.
   */
  public static Vector getPageKeys(Integer pRootKey, PDFObjectDictionary pDict)
  {
    Vector pageKeys = new Vector();
    String pages = (String)new PDFObject(pDict.get(pRootKey)).getDictionary().get("/Pages");
    addPageKeys(new Integer(PDFObjectUtil.getObjectNumber(pages)), pDict, pageKeys);
    return pageKeys;
  }

  private static void addPageKeys(Integer pKey, PDFObjectDictionary pDict, Vector pPageKeys)
  {
    String kids = (String)new PDFObject(pDict.get(pKey)).getDictionary().get("/Kids");
    if (kids == null)
    {
      pPageKeys.addElement(pKey);
      return;
    }
    Vector refs = PDFObjectUtil.getArrayItems(pDict.getValue(kids));
    for (int i = 0; i < refs.size(); i++)
      addPageKeys(new Integer(PDFObjectUtil.getObjectNumber((String)refs.elementAt(i))), pDict, pPageKeys);
  }
}
