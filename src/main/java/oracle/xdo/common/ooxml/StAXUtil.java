package oracle.xdo.common.ooxml;

import java.io.InputStream;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xdo.common.log.Logger;

/**
 * Convenience functions for XMLStreamReader.
 *
 */
public class StAXUtil {

  /**
   * get all attributes of the current element (including its namespace declarations).
   */
    public static Properties getAttributes(XMLStreamReader reader) {
        Properties props = new Properties();
        int count = reader.getNamespaceCount();
        int i;

        for (i=0; i<count; i++) {
            String name = reader.getNamespacePrefix(i);
            if (name == null) {
                name = "xmlns";
            } else {
                name = "xmlns:" + name;
            }
            String val = reader.getNamespaceURI(i);
            props.put(name, val);
        }

        count = reader.getAttributeCount();
        for (i=0; i<count; i++) {
            String name = getQNameStr(reader.getAttributeName(i));
            String val = reader.getAttributeValue(i);
            props.put(name, val);
        }
        return props;
    }
    
    private static String getQNameStr(QName q) {
        String prefix = q.getPrefix();
        String lname = q.getLocalPart();
        if (prefix.equals("")) {
            return lname;
        } else {
            return prefix + ":" + lname;
        }
    }
    

    /**
    * This function safely close the streamReader and the inputStream that is used to the
    * streamReader. The aim is to reduce the scope of exception handling. 'null' pointer
    * check is performed.
    *
    */
    static public void safeClose(XMLStreamReader reader, InputStream in) {
        if (reader != null) {
            try {
                reader.close();
            }
            catch (Exception e) {
                Logger.log(e);
            }
        }
        if (in != null) {
            try {
               in.close();
            }
            catch (Exception e) {
                Logger.log(e);
            }
        }

    }
    
    /**
     * This function gets the value of the specified child element of the current element.
     * The current element must not empty.
     * It reads till the end tag of the current element. The current element can be the root
     * in which case all elements are traversed. Note after this function, the reader position
     * is at the end tag of the current element or 'reader.hasNext()' is false if the current
     * element is the root.
     *  
     * @param reader It's position should be at the start tag of the current element.
     * @param elementName name of the child. It's in local name format
     * @return value of the child element; null if such child does not exist
     */
    public static String getValueOf(XMLStreamReader reader, String elementName) throws XMLStreamException {
      String curName = reader.getName().getLocalPart();
      String name = null;
      String val = null;
      
      int event = 0;
      while (reader.hasNext()) {
          int prevEvent = event;
          event = reader.next();
          switch (event) {
              case XMLStreamConstants.END_ELEMENT:
                  name = reader.getName().getLocalPart();
                  if (name.equals(elementName)) {
                      return val;
                  } else if (name.equals(curName)) {
                      return null;
                  }
                  break;
                  
              case XMLStreamConstants.START_ELEMENT:
                  val = ""; // only the text inside the element counts, and an empty one has ""
                  break;
                  
              case XMLStreamConstants.CHARACTERS:
                  // the reader may hand one text on in pieces, split at entity references
                  val = (prevEvent == XMLStreamConstants.CHARACTERS) ? val + reader.getText() : reader.getText();
                  break;
                  
          }
          
      }

      return null;
    }
}
