package oracle.xdo.common.xliff;

import java.util.Vector;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One translation unit of an XLIFF document: its id (keyword), source text,
 * target text, note, maximum length and untranslatable tokens.
 */
public class TransUnit
{
  private String mKeyword;
  private String mSource;
  private String mTarget;
  private String mNote;
  private int mMaxLen = 0;
  private Vector mUntransList;

  /**
   * Create a unit still to be translated.
   *
   * @param keyword the id of the unit
   * @param source the text to translate
   */
  public TransUnit(String keyword, String source)
  {
    mKeyword = keyword;
    mSource = source;
  }

  /**
   * Read a trans-unit element of an XLIFF document.
   *
   * @param e the trans-unit element
   * @return the unit; target and note are null when the element has none
   */
  public static TransUnit getTransUnitByElement(XMLElement e)
  {
    TransUnit unit = new TransUnit(e.getAttribute(CommonXLIFFUtil.XLIFF_ATTR_ID),
                                   getChildText(e, CommonXLIFFUtil.XLIFF_SOURCE_NAME));
    unit.mTarget = getChildText(e, CommonXLIFFUtil.XLIFF_TARGET_NAME);
    unit.mNote = getChildText(e, CommonXLIFFUtil.XLIFF_NOTE_NAME);

    String maxLen = e.getAttribute(CommonXLIFFUtil.XLIFF_ATTR_MAXWIDTH);
    if (maxLen.length() > 0)
      unit.mMaxLen = Integer.parseInt(maxLen);

    NodeList props = e.getElementsByTagName(CommonXLIFFUtil.XLIFF_PROP_NAME);
    if (props.getLength() > 0)
    {
      unit.mUntransList = new Vector();
      for (int i = 0; i < props.getLength(); i++)
        unit.mUntransList.addElement(props.item(i).getTextContent());
    }
    return unit;
  }

  private static String getChildText(Element e, String name)
  {
    NodeList list = e.getElementsByTagName(name);
    return (list.getLength() == 0) ? null : list.item(0).getTextContent();
  }

  public String getKeyword()
  {
    return mKeyword;
  }

  public String getSourceValue()
  {
    return mSource;
  }

  public String getTargetValue()
  {
    return mTarget;
  }

  public String getNote()
  {
    return mNote;
  }

  /**
   * @return the maximum width of the translation, 0 if not limited
   */
  public int getMaxLen()
  {
    return mMaxLen;
  }

  /**
   * @return the untranslatable tokens of the text, or null
   */
  public Vector getUntransList()
  {
    return mUntransList;
  }
}
