/*
 * Builds the skeleton of an XLIFF document: an xliff root with a version, one file element
 * carrying language, datatype, original, product-version and product-name attributes, a header
 * holding a prop-group with the extractor version, and an empty body. Each instance keeps its
 * values in a private Properties object that the setters and getters read and write.
 * generateXLIFFHeader() hands that object to the static builder, which first fills any missing key
 * with a default. CommonXLIFFUtil then finds the body through getXLIFFBody and appends trans-unit
 * elements to it.
 */
package oracle.xdo.common.xliff;

import java.util.Properties;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * XLIFFHeader is a class in charge of basic XLIFF doc elements.
 */
public class XLIFFHeader
{
  public static final String FO_NAMESPACE    = "http://www.w3.org/1999/XSL/Format";
  public static final String XSL_NAMESPACE   = "http://www.w3.org/1999/XSL/Transform";
  
  public static final String XLIFF_ELEMENT_XLIFF = "xliff";
  public static final String XLIFF_ELEMENT_FILE = "file";
  public static final String XLIFF_ELEMENT_HEADER = "header";
  public static final String XLIFF_ELEMENT_PROPERTY_GROUP = "prop-group";
  public static final String XLIFF_ELEMENT_PROPERTY = "prop";
  public static final String XLIFF_ELEMENT_BODY = "body";
  
  public static final String XLIFF_XLIFF_ATTR_VERSION = "version";
  public static final String XLIFF_PROPERTY_GROUP_ATTR_NAME = "name";
  public static final String XLIFF_PROPERTY_ATTR_PROPERTY_TYPE = "prop-type";
  
  /**
   * Name given to the header's prop-group; CommonXLIFFUtil uses the same name for the prop-group
   * that lists a trans-unit's untranslatable tokens.
   */
  public static final String XLIFF_PROPERTY_GROUP_NAME = "ora_reconstruction";
  public static final String XLIFF_SOURCE_LANGUAGE = "source-language";
  public static final String XLIFF_TARGET_LANGUAGE = "target-language";
  public static final String XLIFF_DATA_TYPE       = "datatype";
  public static final String XLIFF_ORIGINAL_FILE   = "original";
  public static final String XLIFF_PRODUCT_VERSION = "product-version";
  public static final String XLIFF_PRODUCT_NAME    = "product-name";
  public static final String XLIFF_EXTRACTOR_VERSION = "extractorVersion";
  
  /**
   * Fallback values that initProperties writes only for keys that are still unset.
   */
  public static final String DEFAULT_LANGUAGE = "en";
  public static final String DEFAULT_DATA_TYPE = "XDO";
  public static final String DEFAULT_ORIGINAL_FILE = "n/a";
  public static final String DEFAULT_XLIFF_VERSION = "1.0";
  public static final String DEFAULT_PRODUCT_NAME = "Oracle BI Publisher";
  public static final String DEFAULT_EXTRACTOR_VERSION = "1.2";
  public static final String DEFAULT_XLIFF_ENCODING = "UTF-8";

  /**
   * Values for the file element's datatype attribute; XDMXLIFFUtil's constructor passes the XDM
   * one to setDataType, replacing the DEFAULT_DATA_TYPE fallback.
   */
  public static final String XLIFF_DATA_TYPE_RTF = "biprtf";
  public static final String XLIFF_DATA_TYPE_XPT = "bipxpt";
  public static final String XLIFF_DATA_TYPE_XLS = "bipxls";
  public static final String XLIFF_DATA_TYPE_XDO = "bipxdo";
  public static final String XLIFF_DATA_TYPE_XDM = "bipxdm";
  public static final String XLIFF_DATA_TYPE_META = "bipmeta";
  
  /**
   * Defaults are filled in when the object is built, so every getter returns a value even before
   * any setter runs.
   */
  private Properties props = initProperties(new Properties());
  
  /**
   * Properties rejects a null value, so passing null to this or any other setter throws
   * NullPointerException instead of clearing the entry.
   */
  public void setSourceLanguage(String sourceLanguage){ 
    props.setProperty(XLIFF_SOURCE_LANGUAGE, sourceLanguage);
  }
  
  public void setTargetLanguage(String targetLanguage){ 
    props.setProperty(XLIFF_TARGET_LANGUAGE, targetLanguage);
  }
  
  public void setDataType(String dataType)           { 
    props.setProperty(XLIFF_DATA_TYPE, dataType);
  }
  
  public void setOriginal(String original)           { 
    props.setProperty(XLIFF_ORIGINAL_FILE, original);
  }
  
  public void setProductVersion(String productVersion) { 
    props.setProperty(XLIFF_PRODUCT_VERSION, productVersion);
  }
  
  public void setProductName(String productName)       { 
    props.setProperty(XLIFF_PRODUCT_NAME, productName);
  }
  
  public void setExtractorVersion(String extractorVersion) { 
    props.setProperty(XLIFF_EXTRACTOR_VERSION, extractorVersion);
  }

  public String getSourceLanguage() { return props.getProperty(XLIFF_SOURCE_LANGUAGE); }
  public String getTargetLanguage() { return props.getProperty(XLIFF_TARGET_LANGUAGE); }
  public String getDataType()       { return props.getProperty(XLIFF_DATA_TYPE); }
  public String getOriginal()       { return props.getProperty(XLIFF_ORIGINAL_FILE); }
  public String getProductVersion() { return props.getProperty(XLIFF_PRODUCT_VERSION); }
  public String getProductName()    { return props.getProperty(XLIFF_PRODUCT_NAME); }
  public String getExtractorVersion() { return props.getProperty(XLIFF_EXTRACTOR_VERSION); }

  /**
   * Create an XLIFF header.
   *
   * @return XLIFF document without bodies
   */
  public final XMLDocument generateXLIFFHeader()
  {
      // The instance's properties already hold every key, so the defaulting step inside the static
      // builder changes nothing here.
      return generateXLIFFHeader(props);
  }
    
  /**
   * Create an XLIFF header based on Properties object.
   *
   * @param props Properties object which contains properties required to
   *        build the xliff document. If null is specified, default values
   *        are used.
   * @return XLIFF document without bodies
   */
  public final static XMLDocument generateXLIFFHeader(Properties props)
  {
    // A null argument gets a new Properties object with defaults. A caller's object is instead
    // changed in place: any missing key is added to it, and it keeps those keys after the call.
    if( props == null ) {
        props = initProperties(props);
    } else {
        initProperties(props);
    }
    
    XMLDocument doc = new XMLDocument();
    doc.setEncoding( DEFAULT_XLIFF_ENCODING );
    XMLElement xliff = (XMLElement)doc.createElement( XLIFF_ELEMENT_XLIFF );
    xliff.setAttribute( XLIFF_XLIFF_ATTR_VERSION, DEFAULT_XLIFF_VERSION );
    doc.appendChild( xliff );

    XMLElement header =
      (XMLElement)doc.createElement( XLIFF_ELEMENT_HEADER );
    
    XMLElement file =
      (XMLElement)doc.createElement( XLIFF_ELEMENT_FILE );
    // Java-style locale names are turned into XLIFF form here, so a stored "fr_FR" is written as
    // "fr-FR".
    file.setAttribute( XLIFF_SOURCE_LANGUAGE,
                       getXLIFFLocaleString(props.getProperty(
                           XLIFF_SOURCE_LANGUAGE)));
    file.setAttribute( XLIFF_TARGET_LANGUAGE, 
                       getXLIFFLocaleString(props.getProperty(
                           XLIFF_TARGET_LANGUAGE)));
    file.setAttribute( XLIFF_DATA_TYPE, 
                       props.getProperty(XLIFF_DATA_TYPE) );
    file.setAttribute( XLIFF_ORIGINAL_FILE, 
                       props.getProperty(XLIFF_ORIGINAL_FILE) );
    file.setAttribute( XLIFF_PRODUCT_VERSION, 
                       props.getProperty(XLIFF_PRODUCT_VERSION) );    
    file.setAttribute( XLIFF_PRODUCT_NAME, 
                       props.getProperty(XLIFF_PRODUCT_NAME) );
    
    // Nesting is xliff, then file, then header; the body is appended to file later, so it comes
    // after the header.
    xliff.appendChild(file);
    file.appendChild(header);

    XMLElement propGroup =
      (XMLElement)doc.createElement( XLIFF_ELEMENT_PROPERTY_GROUP );
    propGroup.setAttribute( XLIFF_PROPERTY_GROUP_ATTR_NAME, XLIFF_PROPERTY_GROUP_NAME );
    
    XMLElement prop =
      (XMLElement)doc.createElement( XLIFF_ELEMENT_PROPERTY );
    
    prop.setAttribute( XLIFF_PROPERTY_ATTR_PROPERTY_TYPE, 
                       XLIFF_EXTRACTOR_VERSION );
    // Unless set, the extractor version is the product-version fallback, an underscore, and
    // DEFAULT_EXTRACTOR_VERSION.
    prop.appendChild(doc.createTextNode( props.getProperty(XLIFF_EXTRACTOR_VERSION)) );
    
    propGroup.appendChild(prop);
    header.appendChild(propGroup);
    
    // append body
    XMLElement body = 
      (XMLElement)doc.createElement( XLIFF_ELEMENT_BODY );
    // Left empty; callers add trans-units to it after looking it up by its tag name.
    file.appendChild(body);
    
    return doc;
  }
  
  /**
   * Checks null for each property
   * @param props Properties to be checked
   * @return the properties with default values
   */
  private static Properties initProperties(Properties props)
  {
      if( props == null ) props = new Properties();
      
      setDefaultProperty( props, XLIFF_SOURCE_LANGUAGE, DEFAULT_LANGUAGE );
      setDefaultProperty( props, XLIFF_TARGET_LANGUAGE, DEFAULT_LANGUAGE );
      setDefaultProperty( props, XLIFF_ORIGINAL_FILE, DEFAULT_ORIGINAL_FILE );
      setDefaultProperty( props, XLIFF_DATA_TYPE, DEFAULT_DATA_TYPE );
      // setDefaultProperty never overwrites, so values set earlier through the setters stay as
      // they are.
      setDefaultProperty( props, XLIFF_PRODUCT_VERSION, "11.1.1.7.0" );
      setDefaultProperty( props, XLIFF_PRODUCT_NAME, DEFAULT_PRODUCT_NAME );
      setDefaultProperty( props, XLIFF_EXTRACTOR_VERSION, "11.1.1.7.0"+"_"+DEFAULT_EXTRACTOR_VERSION );
      
      return props;
  }
  
  /**
   * Sets a default value when the value is null
   * @param props Properties to be updated
   * @param key the key of the property
   * @param defaultValue the value of the property
   */
  private static void setDefaultProperty( Properties props,
                                          String key, 
                                          String defaultValue )
  {
      if( props == null )       return;
      // Only a missing key is replaced; an empty string is kept, so an empty target-language stays
      // empty.
      if( props.getProperty(key) == null )
          props.setProperty(key, defaultValue);
  }

  /**
   * Get XLIFF locale string from a locale name string which follows Java locale format.
   * @param s Java locale name string such as "fr_FR", "en_US_WIN"
   * @return XLIFF language string such as "fr", "en-US", "en-US-WIN"
   */
  private final static String getXLIFFLocaleString( String s )
  {
    if( s == null ) return null;
    
    // The branch depends on length alone, and the separator characters are not checked. "EN"
    // becomes "en"; "en_us" becomes "en-US" (characters 3 to 4 uppercased); "en_US_WIN" becomes
    // "en-US-WIN", the variant taken from index 6 on. CommonXLIFFUtil.getLocale reads these
    // strings back by the same positions.
    if( s.length() == 2 )
    {
      // Language code only
      return s.toLowerCase();
    }
    else if( s.length() == 5 )
    {
      // Language code + Country code
      return s.substring(0, 2).toLowerCase()+"-"+
             s.substring(3, 5).toUpperCase();
    }
    else if( s.length() > 5 )
    {
      // Language code + Country code + Variant
      return s.substring(0, 2).toLowerCase()+"-"+
             s.substring(3, 5).toUpperCase()+"-"+
             s.substring(6).toUpperCase();
    }
    
    // Strings of length 0, 1, 3 or 4 come back unchanged; "fra", for example, stays "fra".
    return s;
  }
}
