/*
 * Parses a relationships part with a StAX reader into Rel objects. Each one is kept twice: in a
 * list in document order, for index access and for writing, and in a table keyed by Id, for
 * lookup. writeTo rebuilds the part from the list in its original order.
 */
package oracle.xdo.common.ooxml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xdo.common.xml.flatten.Utils;
import oracle.xdo.generator.util.ZIPWriter;

/**
 * This class represents a relationships part (.rels) of an ooxml file.
 */
public class Rels {
    private Vector mRelList = new Vector(); //the relationships in document order
    private Hashtable mRels = new Hashtable(); //map from id to the Rel object

    public Rels(InputStream in) throws IOException, XMLStreamException {
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
        while (reader.hasNext()) {
            // Only Relationship start tags are read, matched by local name; every other element is
            // skipped.
            if (reader.next() == XMLStreamConstants.START_ELEMENT
                && reader.getLocalName().equals("Relationship")) {
                Properties attrs = StAXUtil.getAttributes(reader);
                Rel rel = new Rel();
                rel.mId = attrs.getProperty("Id");
                rel.mType = attrs.getProperty("Type");
                rel.mTarget = attrs.getProperty("Target");
                rel.mTargetMode = attrs.getProperty("TargetMode");
                mRelList.addElement(rel);
                // With a duplicate Id, the table keeps the later Rel, but the list keeps both.
                // getRel(String) then returns the last one, while writeTo writes both. A missing
                // Id gives a null key, which Hashtable rejects with a NullPointerException.
                mRels.put(rel.mId, rel);
            }
        }
        reader.close();
    }

    public int size() {
        return mRelList.size();
    }

    /**
     * @return the i-th relationship in document order
     */
    public Rel getRel(int i) {
        // Throws ArrayIndexOutOfBoundsException when i is outside 0 to size()-1.
        return (Rel)mRelList.elementAt(i);
    }

    public Rel getRel(String id) {
        return (Rel)mRels.get(id);
    }

    /**
     * @return the target of the relationship with the id, or null
     */
    public String getTarget(String id) {
        Rel rel = getRel(id);
        // An unknown id gives null instead of an exception.
        return (rel == null) ? null : rel.mTarget;
    }

    public void writeTo(ZIPWriter out) throws IOException {
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        out.print("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
        for (int i=0; i<mRelList.size(); i++) {
            Rel rel = (Rel)mRelList.elementAt(i);
            out.print("<Relationship Id=\"" + Utils.escapeXML(rel.mId)
                      + "\" Type=\"" + Utils.escapeXML(rel.mType)
                      + "\" Target=\"" + Utils.escapeXML(rel.mTarget) + "\"");
            // TargetMode is written only when the source had one, such as External.
            if (rel.mTargetMode != null) {
                out.print(" TargetMode=\"" + Utils.escapeXML(rel.mTargetMode) + "\"");
            }
            out.print("/>");
        }
        out.print("</Relationships>");
    }
}
