/*
 * Builds a one-page document with PDFAGenerator and reloads it with PDFBox to check the PDF/A-1b
 * rules. The page has TrueType and Helvetica text, a half-transparent graph state, a PNG with
 * transparent rows, a URI link and Flash content, and the properties ask for encryption. The
 * checks cover the PDF version and uncompressed XMP metadata, an sRGB output intent, and a trailer
 * ID. They also expect fonts embedded with a CIDSet, opaque graphics states, no image soft masks,
 * no encryption, and a printable link as the only annotation.
 */
package oracle.xdo.generator.pdf.pdfa;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.imageio.ImageIO;

import oracle.xdo.common.font.Font;
import oracle.xdo.generator.pdf.PDFGeneratorTest;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFAGeneratorTest
{
  @TempDir
  Path dir;

  @Test
  void pdfa1bWithMetadataAndSRGBIntentRefusesFlashAndEncryption() throws Exception
  {
    PDFAGenerator gen = new PDFAGenerator();
    gen.registerTrueTypeFont("Sans", Font.NORMAL, PDFGeneratorTest.ttf(dir), 0);
    Properties props = new Properties();
    // Encryption is asked for here, yet the loaded document must open without a password and
    // report itself unencrypted.
    props.setProperty("pdf-security", "true");
    props.setProperty("pdf-open-password", "open");
    gen.setProperties(props);
    File file = dir.resolve("pdfa.pdf").toFile();
    gen.open(file.getPath());
    gen.newPage(595, 842);
    gen.setFont(gen.getFont("Sans", Font.NORMAL, 14));
    gen.setTextPosition(50, 60);
    gen.drawText("PDF/A " + PDFGeneratorTest.NON_LATIN);
    gen.setFont(gen.getFont("Helvetica", Font.NORMAL, 14)); // no core font: not drawn
    gen.drawText("Core");
    // Whatever alpha this sets, each ExtGState on the page must come back with a non-stroking
    // alpha of 1.
    gen.createGraphState(0.5f, 0.5f);
    gen.drawImage(50, 100, 80, 60, gen.getImage(PDFGeneratorTest.image("png")));
    gen.setLinkURI(50, 45, 200, 20, "https://example.com/");
    // The Flash bytes must not produce any annotation; only the link may remain.
    gen.drawFlash(300, 100, 120, 90, new byte[] {'F', 'W', 'S', 10, 12, 0, 0, 0});
    gen.close();

    byte[] bytes = Files.readAllBytes(file.toPath());
    // The first eight bytes are the header, which must name version 1.4.
    assertEquals("%PDF-1.4", new String(bytes, 0, 8, "ISO-8859-1"));
    try (PDDocument doc = Loader.loadPDF(file))
    {
      assertFalse(doc.isEncrypted());
      COSStream meta = doc.getDocumentCatalog().getMetadata().getCOSObject();
      // The XMP stream must carry no Filter, so it stays readable uncompressed.
      assertFalse(meta.containsKey(COSName.FILTER));
      String xmp = new String(doc.getDocumentCatalog().getMetadata().toByteArray(), "UTF-8");
      assertTrue(xmp.contains("<pdfaid:part>1</pdfaid:part>"), xmp);
      assertTrue(xmp.contains("<pdfaid:conformance>B</pdfaid:conformance>"), xmp);
      // The Producer of the document information has to appear in the XMP as well.
      assertTrue(xmp.contains(doc.getDocumentInformation().getProducer()), xmp);

      PDOutputIntent intent = doc.getDocumentCatalog().getOutputIntents().get(0);
      // Subtype GTS_PDFA1 with an ICC profile of N = 3 components, i.e. an RGB destination.
      assertEquals("GTS_PDFA1", intent.getCOSObject().getNameAsString(COSName.S));
      assertTrue(intent.getOutputConditionIdentifier().startsWith("sRGB"));
      assertEquals(3, intent.getCOSObject().getCOSStream(COSName.DEST_OUTPUT_PROFILE).getInt(COSName.N));

      // The trailer must hold a file ID array.
      assertNotNull(doc.getDocument().getTrailer().getCOSArray(COSName.ID));
      PDPage page = doc.getPage(0);
      for (PDAnnotation a : page.getAnnotations())
      {
        assertEquals("Link", a.getSubtype());   // no Screen annotation of the Flash
        assertTrue(a.isPrinted());
      }
      // Exactly one annotation: the URI link from setLinkURI.
      assertEquals(1, page.getAnnotations().size());
      PDType0Font font = (PDType0Font)page.getResources().getFont(COSName.getPDFName("F1"));
      COSDictionary cid = font.getDescendantFont().getCOSObject();
      // The CID font maps CIDs to glyphs by Identity, and its descriptor needs a CIDSet stream.
      assertEquals(COSName.IDENTITY, cid.getDictionaryObject(COSName.CID_TO_GID_MAP));
      assertNotNull(font.getFontDescriptor().getCOSObject().getCOSStream(COSName.CID_SET));
      for (COSName n : page.getResources().getExtGStateNames())
        assertEquals(1f, page.getResources().getExtGState(n).getNonStrokingAlphaConstant());
      for (COSName n : page.getResources().getXObjectNames())
        assertNull(((PDImageXObject)page.getResources().getXObject(n)).getSoftMask());

      String text = new PDFTextStripper().getText(doc);
      assertTrue(text.contains("PDF/A " + PDFGeneratorTest.NON_LATIN), text);
      assertFalse(text.contains("Core"), text);
      for (COSName n : page.getResources().getFontNames())
        assertTrue(page.getResources().getFont(n).isEmbedded(), n.getName());
      BufferedImage png = new PDFRenderer(doc).renderImageWithDPI(0, 72);
      ImageIO.write(png, "png", dir.resolve("pdfa.png").toFile());
      // The image covers x 50..130 and y 100..160, and its top 10 of 30 rows (y 100..120) are
      // transparent. (60,150) lies in the red left half below them, so it must render pure red
      // even without a soft mask.
      assertEquals(0xFF0000, png.getRGB(60, 150) & 0xFFFFFF);
    }
  }
}
