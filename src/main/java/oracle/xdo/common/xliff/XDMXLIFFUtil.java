package oracle.xdo.common.xliff;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.NodeList;

/**
 * This class extracts translatable texts from an XDM file.
 * The extracted translatable texts are the "label" attribute values in
 * "output" including "group" and "element", and the "label" attribute
 * values in "parameters".
 * The ids are prefixed by the kind of node ("gip_" for "group",
 * "eip_" for "element", and "pip_" for "parameters"); "dmd" is the id
 * of the "description" translation.
 */
public class XDMXLIFFUtil extends XLIFFUtil
{
  private static final String DESCRIPTION_TAG = "description";

  private static final String OUTPUT_TAG = "output";

  private static final String GROUP_TAG = "group";

  private static final String ELEMENT_TAG = "element";

  private static final String PARAMETERS_TAG = "parameters";

  private static final String PARAMETER_TAG = "parameter";

  private static final String NAME_ATTR = "name";

  private static final String LABEL_ATTR = "label";

  private static final String DESCRIPTION_ID = "dmd";

  private static final String GROUP_ID_PREFIX = "gip_";

  private static final String ELEMENT_ID_PREFIX = "eip_";

  private static final String PARAMETER_ID_PREFIX = "pip_";

  /**
   * Constructor
   */
  public XDMXLIFFUtil()
  {
    Logger.init();
    setDataType( CommonXLIFFUtil.XLIFF_DATA_TYPE_XDM );
  }

  /**
   * Extract TransUnit objects from the <description> text, <group>'s "label" attribute value,
   * <element>'s "label" attribute value and the "label" attribute value
   * of each <parameter>'s first child element.
   *
   * @param xdm a xdm document for the XDO datatype
   *
   * @return translation unit array
   */
  @Override
  @SuppressWarnings( "unchecked" )
  public ArrayList<TransUnit> extractTransUnits( XMLDocument xdm )
  {
    ArrayList<TransUnit> units = new ArrayList<TransUnit>( 10 );

    XMLElement root = (XMLElement)xdm.getDocumentElement();

    // the description is kept URL-encoded, as applyXLIFF writes it
    NodeList descNodeList = root.getChildrenByTagName( DESCRIPTION_TAG );
    if( descNodeList.getLength() == 1 )
    {
      addTransUnit( DESCRIPTION_ID, getDecodedText( descNodeList.item( 0 ).getTextContent() ), units );
    }

    NodeList outputNodeList = root.getChildrenByTagName( OUTPUT_TAG );
    if( outputNodeList.getLength() == 1 )
    {
      XMLElement outputNode = (XMLElement)outputNodeList.item( 0 );
      NodeList groupNodeList = outputNode.getElementsByTagName( GROUP_TAG );

      for( int i = 0; i < groupNodeList.getLength(); i++ )
      {
        XMLElement groupElement = (XMLElement)groupNodeList.item( i );
        String groupName = groupElement.getAttribute( NAME_ATTR );
        String encodedID = getEncodedID(GROUP_ID_PREFIX + groupName);
        addTransUnit( encodedID, groupElement.getAttribute( LABEL_ATTR ), units );
      }

      NodeList elementNodeList =
        outputNode.getElementsByTagName( ELEMENT_TAG );
      for( int i = 0; i < elementNodeList.getLength(); i++ )
      {
        XMLElement elementElement = (XMLElement)elementNodeList.item( i );
        String elementName = elementElement.getAttribute( NAME_ATTR );
        String encodedID = getEncodedID(ELEMENT_ID_PREFIX + elementName);
        addTransUnit( encodedID, elementElement.getAttribute( LABEL_ATTR ), units );
      }
    }

    NodeList paramsNodeList = root.getChildrenByTagName( PARAMETERS_TAG );
    if( paramsNodeList.getLength() == 1 )
    {
      XMLElement paramsNode = (XMLElement)paramsNodeList.item( 0 );
      NodeList paramNodeList =
        paramsNode.getChildrenByTagName( PARAMETER_TAG );

      for( int i = 0; i < paramNodeList.getLength(); i++ )
      {
        XMLElement paramElement = (XMLElement)paramNodeList.item( i );
        String paramName = paramElement.getAttribute( NAME_ATTR );
        XMLElement child = getFirstChild( paramElement );
        String encodedID = getEncodedID(PARAMETER_ID_PREFIX + paramName);
        addTransUnit( encodedID, child.getAttribute( LABEL_ATTR ), units );
      }
    }
    return units;
  }

  private String getEncodedID(String id)
  {
    String encodedID = null;
    try
    {
      encodedID = URLEncoder.encode(id, "UTF8");
    }
    catch( UnsupportedEncodingException e )
    {
    }
    return encodedID;
  }

  private String getDecodedText(String text)
  {
    try
    {
      return URLDecoder.decode(text, "UTF-8");
    }
    catch( UnsupportedEncodingException | IllegalArgumentException e )
    {
      // not URL-encoded: take it as it is
      return text;
    }
  }

  /**
   * Apply the xliff messages to the xdm and returns it.
   *
   * @param xdm an input xdm
   * @param xliff an input xliff
   * 
   * @return xdm result of applying the xliff to the input xdm.
   */
  @Override
  public XMLDocument applyXLIFF( XMLDocument xdm, XMLDocument xliff )
  {
    if( xdm == null || xliff == null )
    {
      Logger.log( this, "Input xdm and/or xliff must not be null.",
                  Logger.ERROR );
      throw new NullPointerException( "Input xdm and/or xliff must not be null." );
    }

    Logger.log( this, "Applying the xliff messages to the xdm.", Logger.STATEMENT );
    applyXLIFFToXDM( xdm, xliff );
    Logger.log( this, "Application is done.", Logger.STATEMENT );
    return xdm;
  }

  /**
   * Apply xliff messages to the XDM.
   * 
   * @param xdm input xdm
   * @param xliff input xliff
   */
  private void applyXLIFFToXDM( XMLDocument xdm, XMLDocument xliff )
  {
    Hashtable<String, TransUnit> units = CommonXLIFFUtil.XLIFF2TransUnits(xliff);

    XMLElement root = (XMLElement)xdm.getDocumentElement();

    NodeList descNodeList = root.getChildrenByTagName( DESCRIPTION_TAG );
    
    if( descNodeList.getLength() == 1 )
    {
      XMLElement descElement = (XMLElement)descNodeList.item( 0 );
      String orgTextContent = descElement.getTextContent();
      if( orgTextContent != null && orgTextContent.length() > 0 )
      {
        TransUnit descUnit = units.get( DESCRIPTION_ID );
        if( descUnit != null )
        {
          String urlEncodedDesc = "";
          try
          {
            urlEncodedDesc = URLEncoder.encode( descUnit.getTargetValue(), "UTF-8" );
          }
          catch( UnsupportedEncodingException e )
          {
            // IGNORE
          }
          descElement.setTextContent(urlEncodedDesc);
        }
        else
        {
          Logger.log(this, "Translation for <description> doesn't exist in the xliff.",
                     Logger.EXCEPTION);
        }
      }
    }

    NodeList outputNodeList = root.getChildrenByTagName( OUTPUT_TAG );
    if( outputNodeList.getLength() == 1 )
    {
      XMLElement outputNode = (XMLElement)outputNodeList.item( 0 );

      NodeList groupNodeList = outputNode.getElementsByTagName( GROUP_TAG );
      applyLabelAttrToElements( units, groupNodeList, GROUP_ID_PREFIX );

      NodeList elementNodeList =
        outputNode.getElementsByTagName( ELEMENT_TAG );
      applyLabelAttrToElements( units, elementNodeList, ELEMENT_ID_PREFIX );
    }

    NodeList paramsNodeList = root.getChildrenByTagName( PARAMETERS_TAG );
    if( paramsNodeList.getLength() == 1 )
    {
      XMLElement paramsNode = (XMLElement)paramsNodeList.item( 0 );
      NodeList paramNodeList =
        paramsNode.getChildrenByTagName( PARAMETER_TAG );

      for( int i = 0; i < paramNodeList.getLength(); i++ )
      {
        XMLElement paramElement = (XMLElement)paramNodeList.item( i );
        XMLElement child = getFirstChild( paramElement );

        String orgLabelText = child.getAttribute( LABEL_ATTR );
        if( orgLabelText != null && orgLabelText.length() > 0 )
        {
          String paramName = paramElement.getAttribute( NAME_ATTR );
          TransUnit unit = units.get( getEncodedID(PARAMETER_ID_PREFIX + paramName) );
          if( unit != null )
          {
            child.setAttribute( LABEL_ATTR, unit.getTargetValue() );
          }
          else
          {
            Logger.log(this, "Translation for " + paramName + " parameter doesn't exist in the xliff.", 
                       Logger.EXCEPTION);
          }
        }
      }
    }
  }

  /**
   * Get the first Element child of the given input element.
   * 
   * @param element input XMLElement
   * 
   * @return first Element
   */
  private XMLElement getFirstChild( XMLElement element )
  {
    NodeList children = element.getChildNodes();
    
    XMLNode child = null;
    for(int i=0; i<children.getLength(); i++) {
      child = (XMLNode)children.item( i );
      if( !(child instanceof XMLText) )
        break;
    }
    
    return (XMLElement)child;
  }

  /**
   * Helper method to apply translated label attributes to the elements.
   * 
   * @param units hash table containing id/translation unit information
   * @param nodeList a list to apply label attributes
   * @param prefix a prefix string of translation id
   */
  private void applyLabelAttrToElements( Hashtable<String, TransUnit> units, NodeList nodeList,
                                         String prefix )
  {
    for( int i = 0; i < nodeList.getLength(); i++ )
    {
      XMLElement element = (XMLElement)nodeList.item( i );
      String orgLabelText = element.getAttribute( LABEL_ATTR );
      if( orgLabelText != null && orgLabelText.length() > 0 )
      {
        String elementName = element.getAttribute( NAME_ATTR );
        TransUnit unit = units.get( getEncodedID(prefix + elementName) );
        if( unit != null )
        {
          element.setAttribute( LABEL_ATTR, unit.getTargetValue() );
        }
        else
        {
          Logger.log(this, "Translation for " + elementName + " doesn't exist in the xliff.", 
                     Logger.EXCEPTION);
        }
      }
    }
  }
}
