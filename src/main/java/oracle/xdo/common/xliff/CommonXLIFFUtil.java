package oracle.xdo.common.xliff;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.font.DefaultCharMap;
import oracle.xdo.common.security.SHA1;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * CommonXLIFFUtil provides common helpers for building and reading XLIFF documents.
 */
public class CommonXLIFFUtil extends XLIFFHeader
{
  public final static String XLIFF_TRANS_UNIT = "trans-unit";
  public final static String XLIFF_SOURCE_NAME= "source";
  public final static String XLIFF_TARGET_NAME= "target";
  public final static String XLIFF_NOTE_NAME= "note";
  public final static String XLIFF_PROP_NAME= "prop";
  public final static String XLIFF_GROUP_NAME= "prop-group";
  public final static String XLIFF_ATTR_ID = "id";
  public final static String XLIFF_ATTR_MAXBYTES = "maxbytes";
  public final static String XLIFF_ATTR_MAXWIDTH = "maxwidth";
  public final static String XLIFF_ATTR_SIZE_UNIT = "size-unit";
  public final static String XLIFF_ATTR_TRANSLATE  = "translate";
  public final static String XML_ATTR_SPACE = "xml:space";
  
  protected CommonXLIFFProperty xliffProp = new CommonXLIFFProperty();

  protected final static int hashValue(String s) {
    int t = 0;
    for( int i = 0; i <s.length();i++ ) {
      t = 31*t + s.charAt(i);
    }
    return t;
  }

  public final static String hashValueHex(String s) {
    return Integer.toHexString(hashValue(s));
  }

  /**
   * Remove multiple whitespaces. A single whitespace is used.
   *
   * @param s string to be removed.
   * @return a processed string 
   */
  protected final static String normalizeTransString(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    String ws = s.trim();
    int sc = 0;
    for( int i=0; i < ws.length(); i++ ) {
      char c = ws.charAt(i);
      if(c == ' ' ) {
        sc++;
        if(sc>1) continue;
      } else {
        sc = 0;
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Compute the SHA1 hash value for a string.
   *
   * @param v string to be hashed.
   * @return The HEX hash value string for the string
   */
  public final static String getHashValue(String v) {
    SHA1 s = new SHA1();

    s.init();
    s.updateString(v);
    s.finish();

    return s.toHexString();
  }

  /**
   * Retrieve Locale from xliff document
   *
   * @param xliffdoc XMLDocument of the xliff
   * @return Locale for the xliff 
   */
  public final static Locale getLocale(XMLDocument xliffdoc) {
    NodeList fileNodes = xliffdoc.getElementsByTagName( XLIFF_ELEMENT_FILE );
    String targetLocale = ((XMLElement)fileNodes.item(0)).getAttribute(XLIFF_TARGET_LANGUAGE);
    if(targetLocale.length() > 0) {
      String lang = targetLocale.substring(0,2).toLowerCase();
      String terr = targetLocale.length() > 3 ? targetLocale.substring(3).toUpperCase() : "";
      return new Locale ( lang, terr );
    }
    return null;
  }

  /**
   * Create a translation element.
   *
   * @param doc XMLDocument as a factory
   * @param unit TransUnit to construct an element
   * @return TransUnit element to be appended to the document
   */
  protected final Element makeTransUnit(XMLDocument doc, TransUnit unit) {
    return makeTransUnit(doc, unit, xliffProp);
  }
  
  /**
   * Create a translation element.
   *
   * @param doc XMLDocument as a factory
   * @param unit TransUnit to construct an element
   * @param xliffProp XLIFF property object 
   * @return TransUnit element to be appended to the document
   */
  protected final static Element makeTransUnit(XMLDocument doc, TransUnit unit, CommonXLIFFProperty xliffProp) {
    XMLElement transunit=null;
    XMLElement source=null;
    XMLElement target=null;
    XMLElement note=null;
    XMLElement prop=null;
    XMLElement untrans=null;
    
    unit.getMaxLen();
    String s,t;
    DefaultCharMap cmap= new DefaultCharMap();

    s=cmap.map(unit.getSourceValue());
    t=unit.getTargetValue();
    if(t!=null) 
      t=cmap.map(t);
    transunit = (XMLElement)doc.createElement(XLIFF_TRANS_UNIT);
    transunit.setAttribute(XLIFF_ATTR_ID, unit.getKeyword());
    source=(XMLElement)doc.createElement(XLIFF_SOURCE_NAME);
    target=(XMLElement)doc.createElement(XLIFF_TARGET_NAME);
    
    // Use preserve for spaces
    if(s.startsWith(" ") || s.endsWith(" ")) 
      transunit.setAttribute(XML_ATTR_SPACE, "preserve");
    if(t!=null && (t.startsWith(" ") || t.endsWith(" ")) ) 
      transunit.setAttribute(XML_ATTR_SPACE, "preserve");

    source.appendChild(doc.createTextNode(s));
    if(t!=null) {
      target.appendChild(doc.createTextNode(t));
    } else {
      target.appendChild(doc.createTextNode(""));
    }
    transunit.appendChild(source);
    transunit.appendChild(target);

    if( xliffProp.extractTokens() ) {
      Vector untransList = unit.getUntransList();
      if( untransList != null && untransList.size() > 0 ) {
        prop = (XMLElement)doc.createElement(XLIFF_GROUP_NAME);
        prop.setAttribute( XLIFF_PROPERTY_GROUP_ATTR_NAME, XLIFF_PROPERTY_GROUP_NAME );
        for(int i = 0 ;i < untransList.size(); i++ ) {
          untrans = (XMLElement)doc.createElement(XLIFF_PROP_NAME);
          untrans.setAttribute( "prop-type", "e"+(i+1) );
          untrans.appendChild(doc.createTextNode((String)untransList.elementAt(i)));
          prop.appendChild(untrans);
        }
        transunit.appendChild(prop);
      }
    }

    note=(XMLElement)doc.createElement(XLIFF_NOTE_NAME);

    note.appendChild(doc.createTextNode(unit.getNote()!=null?unit.getNote():""));

    transunit.appendChild(note);

    return transunit;
  }

  /**
   * Convert the xliff document to a TransUnit hashtable.
   *
   * @param xliffdoc XMLDocument of the xliff
   * @return Hashtable of TransUnit objects for the doc
   */
  public final static Hashtable XLIFF2TransUnits(XMLDocument xliffdoc) {
    NodeList transunits = xliffdoc.getElementsByTagName( XLIFF_TRANS_UNIT );
    int l = transunits.getLength();
    Hashtable units = new Hashtable(l);
    for( int i = 0; i < l; i++) {
      XMLElement e = (XMLElement)transunits.item(i);
      String id = e.getAttribute(XLIFF_ATTR_ID);
      if (! "".equals(id)) // id is always not null
        units.put(id, TransUnit.getTransUnitByElement(e));
    }
    return units;
  }

  /**
   * Get body node of the xliff which has trans-units
   *
   * @param xliff XMLDocument of the xliff
   * @return XMLElement for the body node
   */
  public final static XMLElement getXLIFFBody(XMLDocument xliff) {
    NodeList bodyNode = xliff.getElementsByTagName(XLIFF_ELEMENT_BODY);
    if(bodyNode!=null)
      return ((XMLElement)bodyNode.item(0));
    
    return null;
  }

  /**
   * Create a DOM xliff document with the given translation units.
   *
   * @param units translation units to be packed
   * @return XMLDocument for the xliff 
   */
  protected XMLDocument generateXLIFF(ArrayList<TransUnit> units) {
    return generateXLIFF(units, new CommonXLIFFProperty());
  }

  /**
   * Create a DOM xliff document with the given translation units.
   *
   * @param units translation units to be packed
   * @param xliffProp XLIFF property object
   * @return XMLDocument for the xliff 
   */
  protected XMLDocument generateXLIFF(ArrayList<TransUnit> units, CommonXLIFFProperty xliffProp) {
    // Generate an XML Document
    XMLDocument xliff = generateXLIFFHeader();
    XMLElement body= getXLIFFBody(xliff);

    // append TransUnit objects as trans-unit
    for (int i = 0; i < units.size(); i++) {
      TransUnit unit = units.get( i );
      body.appendChild(makeTransUnit(xliff, unit, xliffProp));
    }

    return xliff;
  }
  
  public void setProperties( Properties props ) {
    xliffProp.loadProperties( props );
  }
}
