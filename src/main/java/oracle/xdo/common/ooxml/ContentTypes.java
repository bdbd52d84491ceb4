/*
 * Reads the Default and Override elements of an OOXML package's content types part with a StAX
 * reader. Each element's name and attributes go into two parallel vectors, so index i of one
 * matches index i of the other. writeTo puts them back in the same order inside a Types root. Any
 * other element is not kept, so rewriting the part drops it.
 */
package oracle.xdo.common.ooxml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xdo.common.xml.flatten.Utils;
import oracle.xdo.generator.util.ZIPWriter;

/**
 * This class represents the [Content_Types].xml of an ooxml file: its Default
 * (by extension) and Override (by part name) content types.
 */
public class ContentTypes {
    private Vector mNames = new Vector(); //"Default" or "Override"
    private Vector mAttrs = new Vector(); //the attributes of each, as Properties

    public ContentTypes(InputStream in) throws IOException, XMLStreamException {
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
        while (reader.hasNext()) {
            // Only start tags are checked, and local names are compared, so a namespace prefix
            // makes no difference.
            if (reader.next() == XMLStreamConstants.START_ELEMENT) {
                String name = reader.getLocalName();
                if (name.equals("Default") || name.equals("Override")) {
                    mNames.addElement(name);
                    // Both vectors grow together; writeTo depends on their sizes staying equal.
                    mAttrs.addElement(StAXUtil.getAttributes(reader));
                }
            }
        }
        reader.close();
    }

    public void writeTo(ZIPWriter out) throws IOException {
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        out.print("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
        for (int i=0; i<mNames.size(); i++) {
            out.print("<" + mNames.elementAt(i));
            Properties attrs = (Properties)mAttrs.elementAt(i);
            // stringPropertyNames gives no fixed order, so attributes may come out in a different
            // order than they were read; each value is XML-escaped.
            for (String name : attrs.stringPropertyNames()) {
                out.print(" " + name + "=\"" + Utils.escapeXML(attrs.getProperty(name)) + "\"");
            }
            out.print("/>");
        }
        out.print("</Types>");
    }
}
