package oracle.xdo.generator.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import oracle.xdo.common.font.Font;
import oracle.xdo.common.font.Type1CustomFontTest;
import oracle.xdo.generator.Image;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PDFGeneratorTest
{
  @TempDir
  Path dir;

  /** LiberationSans from the pdfbox jar as a file. */
  public static String ttf(Path dir) throws Exception
  {
    Path p = dir.resolve("LiberationSans.ttf");
    try (InputStream in = PDFGeneratorTest.class.getResourceAsStream(
           "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"))
    {
      Files.copy(in, p, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
    return p.toString();
  }

  /** 40x30 image, red left half, blue right half; the PNG's top rows are transparent (tRNS). */
  public static byte[] image(String format) throws Exception
  {
    boolean png = format.equals("png");
    byte[] r = {(byte)255, (byte)255, 0}, b = {(byte)255, 0, (byte)255};
    BufferedImage img = png
      ? new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 3, r, new byte[3], b, 0))
      : new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 30; y++)
      for (int x = 0; x < 40; x++)
      {
        int i = png && y < 10 ? 0 : x < 20 ? 1 : 2;
        if (png)
          img.getRaster().setSample(x, y, 0, i);
        else
          img.setRGB(x, y, i == 1 ? 0xFF0000 : 0x0000FF);
      }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, format, out);
    return out.toByteArray();
  }

  public static final String NON_LATIN = "Привет Ελλάδα";

  /** Two pages through the Generator API. */
  static File makeDocument(Path dir, String name, Properties props) throws Exception
  {
    PDFGenerator gen = new PDFGenerator();
    gen.registerTrueTypeFont("Sans", Font.NORMAL, ttf(dir), 0);
    gen.setProperties(props);
    File file = dir.resolve(name).toFile();
    Files.write(dir.resolve("a.png"), image("png"));
    Image png = gen.getImage(dir.resolve("a.png").toString());
    Image jpg = gen.getImage(image("jpg"));
    gen.open(file.getPath());
    gen.newPage(595, 842);
    gen.setFont(gen.getFont("Helvetica", Font.NORMAL, 14));
    gen.setTextPosition(50, 60);
    gen.drawText("Hello Helvetica");
    gen.setTextLineHeight(20);
    gen.newLine();
    gen.setFont(gen.getFont("Sans", Font.NORMAL, 16));
    gen.drawText("TrueType " + NON_LATIN);
    gen.setLinkSrc("p2", 50, 45, 150, 20, 0);
    gen.setLinkURI(50, 65, 200, 20, "https://example.com/");
    gen.setColor(255, 0, 0);
    gen.fillRect(50, 150, 100, 50);
    gen.setGray(0.5f);
    gen.setLineWidth(3);
    gen.drawRect(200, 150, 100, 50);
    gen.setColor(0f, 0f, 1f);
    gen.setDashPattern(new int[] {6, -3}, 0);
    gen.drawLine(50, 230, 300, 230);
    gen.setDashPattern(new int[0], 0);
    gen.fillPath(new float[] {350, 450, 400}, new float[] {150, 150, 220}, 0);
    // a square with a square hole: the 5th point starts the inner one
    gen.fillPathEO(new float[] {460, 540, 540, 460, 480, 520, 520, 480},
                   new float[] {150, 150, 230, 230, 170, 170, 210, 210},
                   PDFGenerator.CLOSE << 6 | PDFGenerator.MOVETO << 8 | PDFGenerator.CLOSE << 14);
    gen.drawPath(new float[] {50, 100, 150}, new float[] {320, 250, 320}, 0);
    gen.drawImage(200, 260, 80, 60, png);
    gen.drawImage(300, 260, 80, 60, jpg);
    gen.startClip(400, 260, 50, 50);
    gen.setColor(0, 128, 0);
    gen.fillRect(380, 240, 200, 200);
    gen.endClip();
    gen.startRotation(90, 100, 400, 100, 20);
    gen.setTextPosition(100, 415);
    gen.drawText("Rotated");
    gen.endRotation();
    gen.drawFlash(300, 450, 120, 90, new byte[] {'F', 'W', 'S', 10, 16, 0, 0, 0, 0, 0, 0, 0});
    gen.drawSVG(50, 600, 100, 100, "<svg xmlns='http://www.w3.org/2000/svg'/>");
    gen.newOutline("Page one", null, null, 1, 1, null, null, 0, 0);
    gen.newPage();
    gen.setTextPosition(50, 100);
    gen.drawText("Second page");
    gen.setLinkDest("p2", 50, 80, 2);
    gen.newOutline("Page two", "p2", null, 1, 2, null, null, 0, 0);
    gen.close();
    return file;
  }

  @Test
  void twoPagesWithTextGraphicsImagesLinksAndOutlines() throws Exception
  {
    for (String compress : new String[] {"true", "false"})
    {
      Properties props = new Properties();
      props.setProperty("pdf-compression", compress);
      props.setProperty("pdf-include-creation-and-mod-date", "true");
      File file = makeDocument(dir, "doc-" + compress + ".pdf", props);
      try (PDDocument doc = Loader.loadPDF(file))
      {
        assertEquals(2, doc.getNumberOfPages());
        assertNotNull(doc.getDocumentInformation().getCreationDate());
        String text = new PDFTextStripper().getText(doc);
        assertTrue(text.contains("Hello Helvetica"), text);
        assertTrue(text.contains("TrueType " + NON_LATIN), text);
        assertTrue(text.contains("Second page"), text);

        PDPage page = doc.getPage(0);
        boolean hasFlate = page.getCOSObject().getCOSStream(COSName.CONTENTS)
          .containsKey(COSName.FILTER);
        assertEquals(Boolean.parseBoolean(compress), hasFlate);
        int type0 = 0;
        for (COSName n : page.getResources().getFontNames())
        {
          PDFont f = page.getResources().getFont(n);
          if (f instanceof PDType0Font)
          {
            type0++;
            assertTrue(f.isEmbedded());
          }
          else
            assertEquals("Helvetica", f.getName());
        }
        assertEquals(1, type0);
        int masks = 0;
        for (COSName n : page.getResources().getXObjectNames())
          if (((PDImageXObject)page.getResources().getXObject(n)).getSoftMask() != null)
            masks++;
        assertEquals(1, masks);      // the PNG's transparency

        int links = 0, screens = 0;
        for (PDAnnotation a : page.getAnnotations())
        {
          if (a instanceof PDAnnotationLink && ((PDAnnotationLink)a).getAction() instanceof PDActionURI)
          {
            assertEquals("https://example.com/", ((PDActionURI)((PDAnnotationLink)a).getAction()).getURI());
            links++;
          }
          else if (a instanceof PDAnnotationLink)
          {
            PDPageXYZDestination d = (PDPageXYZDestination)((PDAnnotationLink)a).getDestination();
            assertEquals(1, doc.getPages().indexOf(d.getPage()));
            links++;
          }
          else if ("Screen".equals(a.getSubtype()))
          {
            screens++;
          }
        }
        assertEquals(2, links);
        assertEquals(1, screens);

        PDOutlineItem first = doc.getDocumentCatalog().getDocumentOutline().getFirstChild();
        assertEquals("Page one", first.getTitle());
        assertEquals("Page two", first.getNextSibling().getTitle());
        assertEquals(doc.getPage(1), first.getNextSibling().findDestinationPage(doc));

        BufferedImage png = new PDFRenderer(doc).renderImageWithDPI(0, 72);
        ImageIO.write(png, "png", dir.resolve("doc-" + compress + ".png").toFile());
        assertEquals(0xFF0000, png.getRGB(100, 175) & 0xFFFFFF);      // filled rectangle
        assertEquals(0x008000, png.getRGB(425, 285) & 0xFFFFFF);      // clipped fill
        assertEquals(0xFFFFFF, png.getRGB(470, 285) & 0xFFFFFF);      // outside the clip
        assertEquals(0xFFFFFF, png.getRGB(500, 190) & 0xFFFFFF);      // even-odd hole
        assertEquals(0xFFFFFF, png.getRGB(210, 265) & 0xFFFFFF);      // transparent PNG rows
        assertTrue((png.getRGB(210, 300) & 0xFF0000) > 0xC00000);     // PNG red
        assertTrue((png.getRGB(370, 300) & 0xFF) > 0xC0);             // JPEG blue
      }
    }
  }

  /**
   * A PFB of a Type1 font with only .notdef (clear text, eexec-encrypted
   * private part, trailer) and the PFM of chars 32-34 (widths 250 333 444).
   */
  @Test
  void type1CustomFontIsEmbeddedAndTextAdvancesByThePfmWidths() throws Exception
  {
    byte[][] segs = {("%!PS-AdobeFont-1.0: Test-Italic\n7 dict begin /FontName /Test-Italic def"
      + " /FontType 1 def /PaintType 0 def /FontMatrix [0.001 0 0 0.001 0 0] def /FontBBox {0 -210"
      + " 900 710} def /Encoding StandardEncoding def currentdict end\ncurrentfile eexec\n")
      .getBytes("ISO-8859-1"), ("....dup /Private 4 dict dup begin /lenIV -1 def 2 index"
      + " /CharStrings 1 dict dup begin /.notdef 4 RD \u008b\u008b\r\u000e ND end end\n")
      .getBytes("ISO-8859-1"), "cleartomark\n".getBytes("ISO-8859-1")};
    for (int i = 0, r = 55665; i < segs[1].length; i++)
    {
      segs[1][i] ^= r >> 8;
      r = ((segs[1][i] & 0xFF) + r) * 52845 + 22719 & 0xFFFF;
    }
    ByteArrayOutputStream pfb = new ByteArrayOutputStream();
    for (int i = 0; i < 3; i++)
    {
      pfb.write(new byte[] {(byte)0x80, (byte)(i == 1 ? 2 : 1), (byte)segs[i].length, 0, 0, 0});
      pfb.write(segs[i]);
    }
    pfb.write(new byte[] {(byte)0x80, 3});
    PDFGenerator gen = new PDFGenerator();
    gen.registerType1CustomFont("T", Font.NORMAL, Files.write(dir.resolve("t.pfb"),
      pfb.toByteArray()).toString(), Type1CustomFontTest.pfm(dir).toString());
    File file = dir.resolve("doc-t1.pdf").toFile();
    gen.open(file.getPath());
    gen.newPage(200, 100);
    gen.setFont(gen.getFont("T", Font.NORMAL, 10));
    gen.setTextPosition(20, 50);
    gen.drawText("!\"");
    gen.drawText("!!");
    gen.close();
    try (PDDocument doc = Loader.loadPDF(file))
    {
      PDType1Font f = (PDType1Font)doc.getPage(0).getResources().getFont(COSName.getPDFName("F1"));
      assertEquals("Test-Italic", f.getType1Font().getFontName()); // parsed from the PFB
      assertEquals(444, f.getWidth(34));
      assertEquals(-12, f.getFontDescriptor().getItalicAngle());
      COSStream ff = f.getFontDescriptor().getFontFile().getCOSObject();
      assertArrayEquals(new int[] {segs[0].length, segs[1].length, 12}, new int[] {
        ff.getInt(COSName.LENGTH1), ff.getInt(COSName.LENGTH2), ff.getInt(COSName.LENGTH3)});
      List<Float> xs = new ArrayList<>();
      new PDFTextStripper()
      {
        protected void writeString(String s, List<TextPosition> tps)
        {
          tps.forEach(tp -> xs.add(tp.getXDirAdj()));
        }
      }.getText(doc);
      assertEquals(List.of(20f, 23.33f, 27.77f, 31.1f), xs);
    }
  }

  @Test
  void securityNeedsTheOpenPasswordAtEachLevel() throws Exception
  {
    for (int level = 0; level <= 2; level++)
    {
      Properties props = new Properties();
      props.setProperty("pdf-security", "true");
      props.setProperty("pdf-open-password", "open");
      props.setProperty("pdf-permissions-password", "owner");
      props.setProperty("pdf-encryption-level", String.valueOf(level));
      props.setProperty("pdf-no-printing", "true");
      props.setProperty("pdf-document-title", "Secret (1)");
      File file = makeDocument(dir, "doc-enc" + level + ".pdf", props);
      assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(file).close());
      try (PDDocument doc = Loader.loadPDF(file, "open"))
      {
        assertTrue(doc.isEncrypted());
        assertEquals("Secret (1)", doc.getDocumentInformation().getTitle());
        String text = new PDFTextStripper().getText(doc);
        assertTrue(text.contains("TrueType " + NON_LATIN), text);
        assertEquals(level == 0 ? 40 : 128, doc.getEncryption().getLength());
        // 40 bit takes the pdf-no-* flags, 128 bit pdf-printing-allowed (0: none)
        assertFalse(doc.getCurrentAccessPermission().canPrint());
        assertEquals(level != 0, doc.getCurrentAccessPermission().canExtractForAccessibility()
                     && !doc.getCurrentAccessPermission().canExtractContent());
        assertEquals("Page one", doc.getDocumentCatalog().getDocumentOutline().getFirstChild()
                     .getTitle());
        assertEquals(0xFF0000, new PDFRenderer(doc).renderImageWithDPI(0, 72).getRGB(100, 175)
                     & 0xFFFFFF);
      }
      try (PDDocument doc = Loader.loadPDF(file, "owner"))
      {
        assertTrue(doc.getCurrentAccessPermission().isOwnerPermission());
      }
    }
  }
}
