/*
 * Scans each page's annotations for widgets, groups them by full field name, and reads each
 * field's value, font and size once. getFieldInfo builds the table on its first call and caches
 * it, so later changes to the object dictionary are not seen. Dictionaries come from mDict through
 * dict(), their entry values are read as text, and strings are decoded from hex.
 */
package oracle.xdo.template.pdf;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;

import org.apache.pdfbox.cos.COSString;

/**
 * Collects the form fields of a document from the widget annotations of
 * its pages. For each full field name, getFieldInfo() holds a Hashtable with
 * FieldKey (Integer), PageKey (Integer), WidgetKeys (Vector of Integer),
 * BaseFontName (String, from /DA), FontSize (Integer, from /DA) and
 * FieldValue (String, from /V).
 */
public class FormInfoCollector
{
  private PDFObjectDictionary mDict;
  private Integer mCatalogKey;
  private Hashtable mFieldInfo = null;

  public FormInfoCollector(PDFObjectDictionary pDict, Integer pCatalogKey)
  {
    mDict = pDict;
    mCatalogKey = pCatalogKey;
  }

  public Hashtable getFieldInfo() throws IOException
  {
    if (mFieldInfo != null)
      return mFieldInfo;
    mFieldInfo = new Hashtable();
    // Without /AcroForm, the empty table is cached and returned.
    String acroForm = (String)dict(mCatalogKey).get("/AcroForm");
    if (acroForm == null)
      return mFieldInfo;
    Hashtable form = PDFObjectUtil.parseDictionary(mDict.getValue(acroForm));

    Vector pageKeys = FormUtil.getPageKeys(mCatalogKey, mDict);
    for (int p = 0; p < pageKeys.size(); p++)
    {
      Integer pageKey = (Integer)pageKeys.elementAt(p);
      String annots = (String)dict(pageKey).get("/Annots");
      if (annots == null)
        continue;
      Vector refs = PDFObjectUtil.getArrayItems(mDict.getValue(annots));
      for (int i = 0; i < refs.size(); i++)
      {
        Integer widgetKey = key((String)refs.elementAt(i));
        Hashtable widget = dict(widgetKey);
        if (!"/Widget".equals(widget.get("/Subtype")))
          continue;
        // A widget with its own /T is merged with its field; otherwise the field is its /Parent.
        Integer fieldKey = (widget.get("/T") != null) ? widgetKey : key((String)widget.get("/Parent"));
        String name = getFullName(fieldKey);
        Hashtable info = (Hashtable)mFieldInfo.get(name);
        // Only the first widget of a field creates its info, so PageKey is the page where that
        // widget appears; later widgets only add their keys.
        if (info == null)
        {
          info = makeInfo(fieldKey, form);
          info.put("PageKey", pageKey);
          mFieldInfo.put(name, info);
        }
        ((Vector)info.get("WidgetKeys")).addElement(widgetKey);
      }
    }
    return mFieldInfo;
  }

  private Hashtable makeInfo(Integer pFieldKey, Hashtable pForm) throws IOException
  {
    Hashtable info = new Hashtable();
    info.put("FieldKey", pFieldKey);
    info.put("WidgetKeys", new Vector());

    // The form-wide /DA is the default. The walk up from the field replaces it with the nearest
    // /DA and stops there, so /V is only taken from nodes up to that one.
    String da = (String)pForm.get("/DA");
    String value = null;
    for (Hashtable field = dict(pFieldKey); field != null; field = parent(field))
    {
      if (value == null)
        value = (String)field.get("/V");
      if (field.get("/DA") != null)
      {
        da = (String)field.get("/DA");
        break;
      }
    }
    if (value != null)
      info.put("FieldValue", value.startsWith("<") ? decode(value) : value.substring(1));

    int fontSize = 0;
    if (da != null)
    {
      // "/Font size Tf ..."
      String[] tokens = decode(da).trim().split("\\s+");
      // For "/Helv 9.5 Tf 0 g" this gives size 9 (truncated) and BaseFontName "Helv"; starting at
      // 2 keeps tokens[i - 2] in range.
      for (int i = 2; i < tokens.length; i++)
      {
        if (!"Tf".equals(tokens[i]))
          continue;
        fontSize = (int)Float.parseFloat(tokens[i - 1]);
        String fontName = tokens[i - 2];
        info.put("BaseFontName", fontName.substring(1));
        // If /DR /Font maps that resource name to a font with /BaseFont, the base font name
        // without its slash replaces the resource name.
        String fonts = (String)pForm.get("/DR");
        fonts = (fonts == null) ? null : (String)PDFObjectUtil.parseDictionary(mDict.getValue(fonts)).get("/Font");
        String font = (fonts == null) ? null : (String)PDFObjectUtil.parseDictionary(mDict.getValue(fonts)).get(fontName);
        String baseFont = (font == null) ? null : (String)PDFObjectUtil.parseDictionary(mDict.getValue(font)).get("/BaseFont");
        if (baseFont != null)
          info.put("BaseFontName", baseFont.substring(1));
      }
    }
    // FontSize is 0 when there is no /DA or no Tf operator.
    info.put("FontSize", new Integer(fontSize));
    return info;
  }

  private String getFullName(Integer pFieldKey) throws IOException
  {
    String name = null;
    for (Hashtable field = dict(pFieldKey); field != null; field = parent(field))
    {
      if (field.get("/T") != null)
      {
        String part = decode((String)field.get("/T"));
        // Parts are prepended while climbing, so /T "city" under a parent with /T "addr" gives
        // "addr.city"; nodes without /T add nothing.
        name = (name == null) ? part : part + "." + name;
      }
    }
    return name;
  }

  private Hashtable parent(Hashtable pField)
  {
    String parent = (String)pField.get("/Parent");
    return (parent == null) ? null : dict(key(parent));
  }

  private Hashtable dict(Integer pKey)
  {
    return new PDFObject(mDict.get(pKey)).getDictionary();
  }

  private static Integer key(String pRef)
  {
    return new Integer(PDFObjectUtil.getObjectNumber(pRef));
  }

  private static String decode(String pHexString) throws IOException
  {
    // Drops the first and last chars (the angle brackets) and parses the hex between them.
    return COSString.parseHex(pHexString.substring(1, pHexString.length() - 1)).getString();
  }
}
