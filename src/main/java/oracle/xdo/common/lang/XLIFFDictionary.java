package oracle.xdo.common.lang;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XLIFFDictionary is a {@link MessageDictionary} read from an XLIFF document.
 * Each trans-unit gives one entry: its id is the key, its target text the value,
 * or its source text when the target is missing or empty.
 */
public class XLIFFDictionary extends MessageDictionary
{
  private Hashtable mEntries = new Hashtable();

  /**
   * Read all trans-units of the XLIFF document. The stream is not used afterwards.
   *
   * @param in the XLIFF document
   */
  public XLIFFDictionary(InputStream in)
    throws IOException, SAXException, ParserConfigurationException
  {
    NodeList units = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                       .parse(in).getElementsByTagName("trans-unit");

    for (int i = 0; i < units.getLength(); i++)
    {
      Element unit = (Element)units.item(i);
      String text = getChildText(unit, "target");
      if (text == null || text.length() == 0)
        text = getChildText(unit, "source");
      if (text != null)
        mEntries.put(unit.getAttribute("id"), text);
    }
  }

  private static String getChildText(Element unit, String name)
  {
    NodeList list = unit.getElementsByTagName(name);
    return list.getLength() == 0 ? null : list.item(0).getTextContent();
  }

  /**
   * @see MessageDictionary#getKeys
   */
  public Enumeration getKeys()
  {
    return mEntries.keys();
  }

  /**
   * @see MessageDictionary#getLocalObject
   */
  public Object getLocalObject(String key)
  {
    return mEntries.get(key);
  }
}
