/*
 * Builds the XMP metadata stream that a PDF/A-1 document carries: the setters only store document
 * info and identifiers, and output() turns them into XML at the moment the stream is written.
 * createMetadata builds a DOM holding the PDF/A part and conformance, the producer, and either an
 * identifier bag or media-management IDs. toStringMetadata serialises that DOM with CR LF line
 * ends, and createXPacket wraps it in an xpacket with space padding. The result is appended
 * uncompressed as UTF-8 before the parent stream writes itself.
 */
package oracle.xdo.generator.pdf.pdfa;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.pdf.PDFInfo;
import oracle.xdo.generator.pdf.PDFStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PDFAMetadata extends PDFStream
{
  private PDFInfo mInfo;
  /**
   * Values listed in the xmp:Identifier bag; read only when one of the three media-management IDs
   * is null, and in that case it must be non-null.
   */
  private String[] mFileID;
  private String mDocumentID;
  private String mVersionID;
  private String mRenditionClass;

  /**
   * Kept in memory (STREAM_MEM) since the XML bytes are appended just before output.
   */
  public PDFAMetadata(int objNo, int genNo)
  {
    super(objNo, genNo, STREAM_MEM);
  }

  public void setInfo(PDFInfo info)
  {
    mInfo = info;
  }

  public void setIdentifier(String[] identifier)
  {
    mFileID = identifier;
  }

  public void setDocumentID(String documentID)
  {
    mDocumentID = documentID;
  }

  public void setVersionID(String versionID)
  {
    mVersionID = versionID;
  }

  public void setRenditionClass(String renditionClass)
  {
    mRenditionClass = renditionClass;
  }

  /**
   * Because the XML is built here, setter calls made any time before output still reach the
   * stream; the producer is read from mInfo at this point, so mInfo must already be set.
   */
  public long output(OutputStream out) throws IOException
  {
    // Stream is not compressed
    doCompress(false);

    setAdditionalEntries("/Type /Metadata /Subtype /XML");

    // Order matters: DOM first, then its serialised text, then the packet wrapper around that
    // text.
    String xpacket = createXPacket(toStringMetadata(createMetadata()));
    append(xpacket.getBytes("UTF-8"));

    // Direct parent behaviour
    return super.output(out);
  }

  private Document createMetadata()
  {
    try {
      DocumentBuilderFactory factory =
        DocumentBuilderFactory.newInstance();
      DocumentBuilder builder =
        factory.newDocumentBuilder();
      Document doc = builder.newDocument();

      // Top tag
      Element root = doc.createElement("x:xmpmeta");
      root.setAttribute("xmlns:x", "adobe:ns:meta/");
      doc.appendChild(root);

      Element rdf = doc.createElement("rdf:RDF");
      rdf.setAttribute("xmlns:rdf",
                       "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
      root.appendChild(rdf);

      // Summary of document engineering
      Element descPdfaid = doc.createElement("rdf:Description");
      descPdfaid.setAttribute("rdf:about", "");
      descPdfaid.setAttribute("xmlns:pdfaid",
                              "http://www.aiim.org/pdfa/ns/id/");
      rdf.appendChild(descPdfaid);

      // PDF/A identification is fixed at part 1, conformance level B, whatever the properties say.
      Element part = doc.createElement("pdfaid:part");
      part.setTextContent("1");
      descPdfaid.appendChild(part);

      Element conformance = doc.createElement("pdfaid:conformance");
      conformance.setTextContent("B");
      descPdfaid.appendChild(conformance);

      // Summary of general descriptive DC metadata
      Element descDc = doc.createElement("rdf:Description");
      descDc.setAttribute("rdf:about", "");
      descDc.setAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
      rdf.appendChild(descDc);

      // Summary of adobe specific metadata
      Element descPdf = doc.createElement("rdf:Description");
      descPdf.setAttribute("rdf:about", "");
      descPdf.setAttribute("xmlns:pdf", "http://ns.adobe.com/pdf/1.3/");
      rdf.appendChild(descPdf);

      Element producer = doc.createElement("pdf:Producer");
      producer.setTextContent(mInfo.getProducer());
      descPdf.appendChild(producer);

      // XMP basic job ticket
      Element descXmp = doc.createElement("rdf:Description");
      descXmp.setAttribute("rdf:about", "");
      descXmp.setAttribute("xmlns:xmp", "http://ns.adobe.com/xap/1.0/");
      rdf.appendChild(descXmp);

      // The identifier bag and the xmpMM entries exclude each other: the bag is written when any
      // of document, version or rendition ID is missing, the xmpMM entries only when all three are
      // present. With only a document ID set, the bag is built from mFileID and the xmpMM
      // description stays empty.
      if (mDocumentID == null ||
          mVersionID == null ||
          mRenditionClass == null) {
        Element identifier = doc.createElement("xmp:Identifier");
        Element bag = doc.createElement("rdf:Bag");

        // One rdf:li per entry, in array order; when PDFAGenerator splits the property value "a,b"
        // this yields two items.
        for (int i = 0; i < mFileID.length; i++) {
          Element li = doc.createElement("rdf:li");
          li.setTextContent(mFileID[i]);
          bag.appendChild(li);
        }

        identifier.appendChild(bag);
        descXmp.appendChild(identifier);
      }

      // XMP media management
      Element descXmpMM = doc.createElement("rdf:Description");
      descXmpMM.setAttribute("rdf:about", "");
      descXmpMM.setAttribute("xmlns:xmpMM",
                             "http://ns.adobe.com/xap/1.0/mm/");
      rdf.appendChild(descXmpMM);

      if (mDocumentID != null &&
          mVersionID != null &&
          mRenditionClass != null) {
        Element documentID = doc.createElement("xmpMM:DocumentID");
        documentID.setTextContent(mDocumentID);
        descXmpMM.appendChild(documentID);

        Element versionID = doc.createElement("xmpMM:VersionID");
        versionID.setTextContent(mVersionID);
        descXmpMM.appendChild(versionID);

        Element renditionClass = doc.createElement("xmpMM:RenditionClass");
        renditionClass.setTextContent(mRenditionClass);
        descXmpMM.appendChild(renditionClass);
      }

      return doc;
    }
    catch (Exception e) {
      // Any parser or DOM error is logged and the method returns null instead of a document.
      Logger.log(e, Logger.EXCEPTION);
    }

    return null;
  }

  /**
   * Serialises without an XML declaration and with indenting, so the xpacket header added later is
   * the first line before the root element.
   */
  private String toStringMetadata(Document doc)
  {
    try {
      TransformerFactory tfactory= TransformerFactory.newInstance();
      Transformer transformer;
      transformer = tfactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");

      StringWriter sw = new StringWriter();
      transformer.transform(new DOMSource(doc), new StreamResult(sw));

      // Every line end becomes CR LF; for example "a\nb\rc" turns into "a\r\nb\r\nc".
      String output = sw.toString();

      // Normalize all line ends to 0x0D 0x0A
      output = output.replaceAll("(\r\n|\r|\n|\n\r)", "\r\n");
      return output;
    }
    catch (Exception e) {
      Logger.log(e, Logger.EXCEPTION);
    }

    return null;
  }

  private static Element getFirstChildElement(Element element)
  {
    for(Node n = element.getFirstChild(); n != null;n = n.getNextSibling())
      if(n.getNodeType() == Node.ELEMENT_NODE)
        return (Element) n; 
    return null; 
  }

  /**
   * The starting capacity is only an estimate; the StringBuffer grows past it once the 2048
   * padding spaces are added.
   */
  private String createXPacket(String metadata)
  {
    StringBuffer result = new StringBuffer(metadata.length() + 50);
    result.append("<?xpacket begin='\ufeff' " +
                  "id='W5M0MpCehiHzreSzNTczkc9d'?>" + EOL);

    result.append(metadata);

    // Pad the packet with 2048 spaces.
    // This space is used for expansion of attributes and elements
    // Insert new line after every 100 spaces
    for (int i = 0; i < 2048; i++) {
      // An EOL goes before spaces number 100, 200 and so on up to 2000, so the 2048 spaces form 20
      // lines of 100 and a last line of 48.
      if (i > 0 && i % 100 == 0)
        result.append(EOL);

      result.append(" ");
    }

    // Ends the last padding line so the closing processing instruction starts on a line of its
    // own.
    result.append(EOL);

    // Finally, end of XMP packet
    result.append("<?xpacket end='w'?>");

    return result.toString();
  }
}
