/*
 * Reads an XML Schema from a stream into a DOM and collects the names of elements that hold plain
 * data. The constructor loads the document, and parseSchema indexes every xs:element and
 * xs:complexType by its name attribute, then runs getActualNames on each indexed element.
 * getActualNames accepts built-in xs:/xsd: types and inline simpleTypes, follows refs, and accepts
 * inline or named complex types that have simpleContent or are mixed. If loading fails, the
 * document and the name list both stay null. main prints the list for a schema file path.
 */
package oracle.xdo.common.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLSchemaParser parses the xml schema and gets the list of the names
 * of the elements that hold data.
 */
public class XMLSchemaParser
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/xml/XMLSchemaParser.java,v 1.4 2007/08/08 21:45:58 devuser Exp $";
  public final static String XSDNS = "http://www.w3.org/2001/XMLSchema";
  public final static String EL_TYPE = "element";
  public final static String ST_TYPE = "simpleType";
  public final static String SC_TYPE = "simpleContent";
  public final static String CT_TYPE = "complexType";

  Document _xmlSchemaDoc = null;
  Vector _elementList = null;

    public XMLSchemaParser(InputStream is)
    {
        // loadSchema returns null on any parse failure, so parsing is skipped and getElementNames
        // then returns null.
        _xmlSchemaDoc = loadSchema(is);
        if( _xmlSchemaDoc != null)
        {
            _elementList = parseSchema(_xmlSchemaDoc);
        }
    }

    protected final static Document loadSchema(InputStream is)
    {
        try
        {
            DOMParser parser = new DOMParser();
            parser.parse(is);
            return parser.getDocument();

        }
        catch (Exception e)
        {
            // The exception is logged rather than rethrown, so callers only see the null document.
            Logger.log("loadSchema error: " + e.getMessage(), Logger.ERROR);
            return null;
        }
    }

    protected final static Hashtable getListHashByName(XMLElement root, String name)
    {
        return getListHash(root, name, "name");
    }

    protected final static Hashtable getListHash(XMLElement root, String name, String attr)
    {
        // Searches all descendants, so both global and nested local declarations are indexed.
        NodeList nl = root.getElementsByTagName(name, XSDNS);

        int l = nl.getLength();
        // Keys are attribute values, so a later element with a duplicate value replaces an earlier
        // one. Elements lacking the attribute yield "" from getAttribute and are skipped, which
        // leaves ref-only declarations out of the index.
        Hashtable result = new Hashtable(l);
        Element e = null;
        String av = null;
        for ( int i = 0; i < l; i++)
        {
            e = (Element)nl.item(i);
            av = e.getAttribute(attr);
            if ( !"".equals(av) )
            {
              result.put(av, e);
            }
        }
        return result;
    }

    /**
     * Parse the schema elements
     *
     * return elementname list
     */
    protected final static Vector parseSchema(Document xmldoc)
    {
      // The casts rely on the Oracle parser's document classes, which loadSchema produces.
      XMLElement root = (XMLElement) ((XMLDocument)xmldoc).getDocumentElement();
      Hashtable elements = getListHashByName(root, EL_TYPE);
      Hashtable ctypes = getListHashByName(root, CT_TYPE);

      Vector refs = new Vector(elements.size());
      Vector elementNames = new Vector(elements.size());

      for( Enumeration enm = elements.elements(); enm.hasMoreElements();)
      {
        refs.addElement(( (Element) enm.nextElement()).getAttribute("ref"));
      }

      // Hashtable enumeration does not follow declaration order, so the order of the returned
      // names is unspecified.
      for( Enumeration enm = elements.elements(); enm.hasMoreElements();)
      {
        XMLElement e = (XMLElement)enm.nextElement();
        getActualNames(e, elements, ctypes, elementNames);
      }

      return elementNames;
    }

    protected Vector getElementNames()
    {
        return _elementList;
    }

    protected final static void getActualNames(XMLElement e, Hashtable elements,
                                         Hashtable ctypes, Vector elementNames)
    {
      String name = e.getAttribute("name");
      String ref = e.getAttribute("ref");
      String type = e.getAttribute("type");

      NodeList nl = null;
      // Only these two prefixes count as built-in types. For example, type="xs:string" adds the
      // ref if one is present, otherwise the name.
      if ( type.startsWith("xs:") || type.startsWith("xsd:") )
      {
        elementNames.addElement( ref.length() > 0 ? ref : name );
        return;
      }


      // If there is a simpleType inside
      nl = e.getChildrenByTagName(ST_TYPE, XSDNS);
      if ( nl.getLength() > 0 )
      {
         // It is just simple ctype
         // So this is used as a data container
        elementNames.addElement(name);
        return;
      }

      // This overwrites the name attribute of the shared referenced element in the DOM, so the
      // recursive call records the referring element's name.
      if( ref.length() > 0 && elements.containsKey(ref) ) {
        XMLElement refe = (XMLElement) elements.get(ref);
        refe.setAttribute("name", name);
        getActualNames(refe, elements, ctypes, elementNames);
        return;
      }

      // named types are looked up without their namespace prefix
      String typeName = type.substring(type.indexOf(':') + 1);

      // With no type attribute, the first child element that is not an annotation is taken as the
      // inline complexType.
      if( "".equals(type) ){ // complexType can be inline
        Node firstElement = e.getFirstChild();
        // Text and comment nodes are skipped as well. A null node also fails the instanceof test,
        // so the null check inside the loop ends the search.
        while( !(firstElement instanceof XMLElement) ||
               "annotation".equals(firstElement.getLocalName()) ) {
          if( firstElement == null ) // no element was found except comments and annotations
            return ;
          firstElement = firstElement.getNextSibling();
        }
        XMLElement ctype = (XMLElement)firstElement;

        nl = ctype.getChildrenByTagName(SC_TYPE, XSDNS);

        // Counts as data when the type has exactly one simpleContent child or mixed="true".
        if ( nl.getLength() == 1 ||
             "true".equals(ctype.getAttribute("mixed")) )
        {
          elementNames.addElement(name);
        }
      }
     else if( ctypes.containsKey(typeName) ) {
        // The prefix has been stripped, so type "tns:AddressType" is looked up as "AddressType". A
        // type without a colon is used whole, because indexOf returns -1 and the substring then
        // starts at 0.
        XMLElement ctype = (XMLElement) ctypes.get(typeName);

        nl = ctype.getChildrenByTagName(SC_TYPE, XSDNS);

        if ( nl.getLength() == 1 ||
             "true".equals(ctype.getAttribute("mixed")) )
        {
          elementNames.addElement(name);
        }
      }
    }

    /**
     * args[0] is the schema path. The name list is logged at ERROR level, failures are printed,
     * and the stream is closed in finally with any close error ignored.
     */
    public static final void main(String args[]) throws IOException
    {
        InputStream is = null;
        XMLSchemaParser parser = null;
        try
        {
            is = new FileInputStream(args[0]);
            parser = new XMLSchemaParser(is);
            Logger.log(String.valueOf(parser.getElementNames()), Logger.ERROR);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if( is != null )
                {
                    is.close();
                }
                is = null;
            }
            catch( Exception e )
            {
                is = null;
            }
        }
    }
}
