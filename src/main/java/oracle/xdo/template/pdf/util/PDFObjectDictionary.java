package oracle.xdo.template.pdf.util;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;

/**
 * A live view of a document's object table: the object texts keyed by
 * object number and the parallel vectors of numbers, generations and
 * "n"/"f" flags.
 */
public class PDFObjectDictionary
{
  private PDFParser mParser = null;
  private Hashtable mStorage;
  private Vector mNumbers;
  private Vector mReuseNumbers;
  private Vector mAllocFlags;

  public PDFObjectDictionary(PDFParser pParser)
  {
    this(pParser.getObjectStorage(), pParser.getObjectNumbers(), pParser.getReuseNumbers(),
         pParser.getAllocFlags());
    mParser = pParser;
  }

  public PDFObjectDictionary(Hashtable pStorage, Vector pNumbers, Vector pReuseNumbers,
                             Vector pAllocFlags)
  {
    mStorage = pStorage;
    mNumbers = pNumbers;
    mReuseNumbers = pReuseNumbers;
    mAllocFlags = pAllocFlags;
  }

  /**
   * Returns the parser whose table this is, or null.
   */
  public PDFParser getParser()
  {
    return mParser;
  }

  public String get(Integer pKey)
  {
    return (String)mStorage.get(pKey);
  }

  public void put(Integer pKey, String pObjText)
  {
    mStorage.put(pKey, pObjText);
  }

  /**
   * Returns the text of a value: for a reference "N G R", the value of that object.
   */
  public String getValue(String pValue)
  {
    if (pValue.startsWith("[") || pValue.startsWith("<"))
      return pValue;
    String objText = get(new Integer(PDFObjectUtil.getObjectNumber(pValue)));
    int start = PDFObjectUtil.getBodyIndex(objText);
    return objText.substring(start, PDFObjectUtil.skipValue(objText, start)).trim();
  }

  /**
   * Adds an object at the next object number, replacing or adding its "N 0 obj" header.
   * @return the new object number
   */
  public Integer add(String pObjText)
  {
    Integer key = FormUtil.getNextObjectNo(mNumbers);
    String body = pObjText.substring(PDFObjectUtil.getBodyIndex(pObjText)).trim();
    if (!body.endsWith("endobj"))
      body = body + "\nendobj";
    mStorage.put(key, key + " 0 obj\n" + body);
    mNumbers.addElement(key);
    mReuseNumbers.addElement(new Integer(0));
    mAllocFlags.addElement("n");
    return key;
  }

  /**
   * Marks an object free.
   */
  public void free(Integer pKey)
  {
    mStorage.put(pKey, "");
    mAllocFlags.setElementAt("f", mNumbers.indexOf(pKey));
  }
}
