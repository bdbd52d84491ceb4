package oracle.xdo.common.pdf.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;

import javax.imageio.ImageIO;

import oracle.xdo.XDOException;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.PDFWriter;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.PDEncryption;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PDFDocMergerTest
{
  @TempDir
  Path dir;

  /** Writes a PDF whose pages show prefix+number; optionally a text field on page 1, an outline and /Dests. */
  static File makePdf(Path pDir, String pPrefix, int pPages, String pField, String pValue, boolean pNav)
    throws Exception
  {
    File file = pDir.resolve(pPrefix + ".pdf").toFile();
    try (PDDocument doc = new PDDocument())
    {
      for (int i = 1; i <= pPages; i++)
      {
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        try (PDPageContentStream out = new PDPageContentStream(doc, page))
        {
          out.beginText();
          out.setFont(new PDType1Font(FontName.TIMES_ROMAN), 24);
          out.newLineAtOffset(100, 700);
          out.showText(pPrefix + i);
          out.endText();
        }
      }
      if (pField != null)
      {
        PDAcroForm form = new PDAcroForm(doc);
        doc.getDocumentCatalog().setAcroForm(form);
        PDResources dr = new PDResources();
        dr.put(COSName.getPDFName("Helv"), new PDType1Font(FontName.HELVETICA));
        form.setDefaultResources(dr);
        form.setDefaultAppearance("/Helv 12 Tf 0 g");
        PDTextField field = new PDTextField(form);
        field.setPartialName(pField);
        PDAnnotationWidget widget = field.getWidgets().get(0);
        widget.setRectangle(new PDRectangle(300, 50, 100, 20));
        widget.setPage(doc.getPage(0));
        doc.getPage(0).getAnnotations().add(widget);
        form.getFields().add(field);
        field.setValue(pValue);
      }
      if (pNav)
      {
        PDDocumentOutline outline = new PDDocumentOutline();
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(pPrefix);
        item.setDestination(doc.getPage(0));
        outline.addLast(item);
        doc.getDocumentCatalog().setDocumentOutline(outline);
        COSDictionary dests = new COSDictionary();
        dests.setItem(pPrefix + "dest", new COSArray(List.of(doc.getPage(0).getCOSObject(), COSName.getPDFName("Fit"))));
        doc.getDocumentCatalog().getCOSObject().setItem(COSName.DESTS, dests);
      }
      doc.getDocumentInformation().setTitle(pPrefix);
      doc.save(file);
    }
    return file;
  }

  static String text(PDDocument pDoc, int pPage) throws Exception
  {
    PDFTextStripper stripper = new PDFTextStripper();
    stripper.setStartPage(pPage);
    stripper.setEndPage(pPage);
    return stripper.getText(pDoc).trim().replaceAll("\\s+", " ");
  }

  static BufferedImage render(PDDocument pDoc, int pPageIndex) throws Exception
  {
    return new PDFRenderer(pDoc).renderImageWithDPI(pPageIndex, 72);
  }

  static void assertNear(Color pExpected, int pRGB)
  {
    Color c = new Color(pRGB);
    assertTrue(Math.abs(c.getRed() - pExpected.getRed()) + Math.abs(c.getGreen() - pExpected.getGreen())
               + Math.abs(c.getBlue() - pExpected.getBlue()) < 90, c.toString());
  }

  @Test
  public void mainMergesWithTmpDirAndThreeInputsWithout() throws Exception
  {
    File a = makePdf(dir, "A", 2, null, null, false), b = makePdf(dir, "B", 1, null, null, false);
    File c = makePdf(dir, "C", 1, null, null, false), out = dir.resolve("out.pdf").toFile();
    Path tmp = Files.createDirectory(dir.resolve("tmp"));
    PDFDocMerger.main(new String[] {"-tmp", tmp.toString(), a.getPath(), b.getPath(), out.getPath()});
    try (PDDocument doc = Loader.loadPDF(out))
    {
      assertEquals(3, doc.getNumberOfPages());
      assertEquals("B1", text(doc, 3));
      assertFalse(doc.getDocumentInformation().getProducer().isEmpty());
    }
    assertEquals(0, tmp.toFile().list().length);

    PDFDocMerger.main(new String[] {a.getPath(), b.getPath(), c.getPath(), out.getPath()});
    try (PDDocument doc = Loader.loadPDF(out))
    {
      assertEquals("A1 A2 B1 C1", text(doc, 1) + " " + text(doc, 2) + " " + text(doc, 3) + " " + text(doc, 4));
    }
  }

  @Test
  public void mergesStreamsUrlsAndParsersAndRejectsANonPdf() throws Exception
  {
    File a = makePdf(dir, "A", 2, null, null, false), c = makePdf(dir, "C", 1, null, null, false);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new PDFDocMerger(new InputStream[] {new FileInputStream(a), new FileInputStream(c)}, out).process();
    try (PDDocument doc = Loader.loadPDF(out.toByteArray()))
    {
      assertEquals("C1", text(doc, 3));
    }

    out.reset();
    new PDFDocMerger(new Object[] {c.toURI().toURL(), a}, out).process();
    try (PDDocument doc = Loader.loadPDF(out.toByteArray()))
    {
      assertEquals("C1 A2", text(doc, 1) + " " + text(doc, 3));
    }

    PDFParser merged = new PDFDocMerger(new Object[] {a, c}).processAndGetPDFParser();
    assertEquals(merged.getObjectNumbers().size(), merged.getAllocFlags().size());
    PDFParser[] parsers = {merged, new PDFParser(new FileInputStream(c))};
    out.reset();
    new PDFWriter(new PDFDocMerger(parsers).processAndGetPDFParser()).generate(out, true);
    try (PDDocument doc = Loader.loadPDF(out.toByteArray()))
    {
      assertEquals(4, doc.getNumberOfPages());
      assertEquals("C1", text(doc, 4));
    }

    File junk = dir.resolve("junk.pdf").toFile();
    Files.writeString(junk.toPath(), "not a PDF");
    assertThrows(XDOException.class,
                 () -> new PDFDocMerger(new File[] {junk, a}, dir.resolve("x.pdf").toFile()).process());
    assertThrows(XDOException.class,
                 () -> new PDFDocMerger(new File[] {a, c}, dir.resolve("no/x.pdf").toFile()).process());
  }

  @Test
  public void sameNamedFieldsBecomeOneFieldWithTwoWidgets() throws Exception
  {
    File a = makePdf(dir, "A", 1, "name", "alpha", false), b = makePdf(dir, "B", 1, "name", "beta", false);
    File out = dir.resolve("out.pdf").toFile();
    new PDFDocMerger(new File[] {a, b}, out).process();
    try (PDDocument doc = Loader.loadPDF(out))
    {
      List<PDField> fields = doc.getDocumentCatalog().getAcroForm().getFields();
      assertEquals(1, fields.size());
      PDField field = fields.get(0);
      assertEquals("name", field.getFullyQualifiedName());
      assertEquals(2, field.getWidgets().size());
      for (int i = 0; i < 2; i++)
      {
        PDAnnotationWidget widget = field.getWidgets().get(i);
        assertEquals(doc.getPage(i), widget.getPage());
        assertEquals(List.of(widget), doc.getPage(i).getAnnotations());
      }
    }
  }

  @Test
  public void mergesDestsAndRemovesOutlines() throws Exception
  {
    File a = makePdf(dir, "A", 1, null, null, true), b = makePdf(dir, "B", 1, null, null, true);
    File out = dir.resolve("out.pdf").toFile();
    PDFDocMerger merger = new PDFDocMerger(new File[] {a, b}, out);
    merger.setConfig("pdf_merge_dests", "true");
    merger.setConfig("remove-existing-outlines", "true");
    merger.process();
    try (PDDocument doc = Loader.loadPDF(out))
    {
      COSDictionary dests = doc.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.DESTS);
      assertEquals(doc.getPage(1).getCOSObject(), ((COSArray)dests.getDictionaryObject("Bdest")).getObject(0));
      assertNotNull(dests.getDictionaryObject("Adest"));
      assertNull(doc.getDocumentCatalog().getDocumentOutline());
    }
  }

  @Test
  public void numbersPagesFromSettersAndFromASampleField() throws Exception
  {
    File a = makePdf(dir, "A", 2, null, null, false), c = makePdf(dir, "C", 1, null, null, false);
    File out = dir.resolve("out.pdf").toFile();
    PDFDocMerger merger = new PDFDocMerger(new File[] {a, c}, out);
    merger.setPageNumberCoordinates(280, 30);
    merger.setPageNumberFontInfo("Courier-Bold", 14);
    merger.setPageNumberValue(10, 2);
    merger.process();
    try (PDDocument doc = Loader.loadPDF(out))
    {
      assertEquals("A1 | A2 10 | C1 11", text(doc, 1) + " | " + text(doc, 2) + " | " + text(doc, 3));
      PDFont font = doc.getPage(1).getResources().getFont(COSName.getPDFName("FP1"));
      assertEquals("Courier-Bold", font.getName());
    }

    File sample = makePdf(dir, "S", 1, "@pagenum@", "5", false);
    merger = new PDFDocMerger(new File[] {a, c}, out);
    merger.setBackground(new FileInputStream(sample));
    merger.process();
    try (PDDocument doc = Loader.loadPDF(out))
    {
      assertEquals("A1 5 | A2 6 | C1 7", text(doc, 1) + " | " + text(doc, 2) + " | " + text(doc, 3));
    }
  }

  @Test
  public void drawsTextAndImageWatermarks() throws Exception
  {
    File a = makePdf(dir, "A", 2, null, null, false);
    File out = dir.resolve("out.pdf").toFile();
    BufferedImage red = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = red.getGraphics();
    g.setColor(Color.RED);
    g.fillRect(0, 0, 40, 40);
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    ImageIO.write(red, "jpg", jpeg);

    PDFDocMerger merger = new PDFDocMerger(new File[] {a}, out);
    merger.setTextWatermark("DRAFT", 150, 300);
    merger.setTextWatermarkFont("Helvetica-Bold", 60);
    merger.setTextWatermarkAngle(45);
    merger.setTextWatermarkColor(0f, 0f, 1f);
    merger.setWatermarkTo(2);
    merger.setImageWatermark(new ByteArrayInputStream(jpeg.toByteArray()), new float[] {400, 700, 500, 800});
    merger.process();
    try (PDDocument doc = Loader.loadPDF(out))
    {
      assertEquals("A1", text(doc, 1));
      assertEquals("DRAFT A2", text(doc, 2));
      BufferedImage page = render(doc, 1);
      assertNear(Color.RED, page.getRGB(450, 842 - 750));
      // the blue text runs at 45 degrees up from (150, 300): its box is about as high as wide
      int minX = 9999, maxX = 0, minY = 9999, maxY = 0;
      for (int x = 0; x < page.getWidth(); x++)
        for (int y = 0; y < page.getHeight(); y++)
          if (page.getRGB(x, y) == Color.BLUE.getRGB())
          {
            minX = Math.min(minX, x); maxX = Math.max(maxX, x); minY = Math.min(minY, y); maxY = Math.max(maxY, y);
          }
      assertEquals(150, minX, 35);
      assertEquals(842 - 300, maxY, 10);
      assertEquals(maxX - minX, maxY - minY, 40);
    }

    // all pages from string values, in a TrueType substitute font
    File ttf = dir.resolve("sans.ttf").toFile();
    try (InputStream in = PDFont.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"))
    {
      Files.copy(in, ttf.toPath());
    }
    Hashtable watermark = new Hashtable();
    watermark.put("bg.text.value", "Grüße");
    watermark.put("bg.text.start.pos", "100,400");
    watermark.put("bg.text.color", "1,0,0");
    watermark.put("BaseFontName", "Sans");
    watermark.put("FontSize", "big"); // of the wrong type: the default size
    merger = new PDFDocMerger(new File[] {a}, out);
    merger.setWatermarks(new Hashtable[] {watermark});
    merger.setConfig("font-substitute.Sans", ttf.getPath());
    merger.process();
    try (PDDocument doc = Loader.loadPDF(out))
    {
      assertEquals("Grüße A1 | Grüße A2", text(doc, 1) + " | " + text(doc, 2));
      assertTrue(new String(doc.getPage(0).getContents().readAllBytes(), "ISO-8859-1").contains(" 12 Tf"));
      PDResources resources = doc.getPage(0).getResources();
      String names = "";
      for (COSName name : resources.getFontNames())
        names += resources.getFont(name).getName() + " ";
      assertTrue(names.matches(".*[A-Z]{6}\\+LiberationSans .*"), names);
    }
  }

  @Test
  public void encryptsWithTheOpenPassword() throws Exception
  {
    File a = makePdf(dir, "A", 1, null, null, false);
    File out = dir.resolve("out.pdf").toFile();
    PDFDocMerger merger = new PDFDocMerger(new File[] {a}, out);
    merger.setConfig("pdf-security", "true");
    merger.setConfig("pdf-open-password", "secret");
    merger.setConfig("pdf-permissions-password", "owner");
    merger.setConfig("pdf-no-printing", "true");
    merger.process();
    assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(out));
    try (PDDocument doc = Loader.loadPDF(out, "secret"))
    {
      assertTrue(doc.isEncrypted());
      assertFalse(doc.getCurrentAccessPermission().canPrint());
      assertEquals("A1", text(doc, 1));
    }

    // the generator's keys: level 2 is AES 128-bit with its own permissions, level 0 reads the pdf-no-* flags
    for (String level : new String[] {"2", "0"})
    {
      merger = new PDFDocMerger(new File[] {a}, out);
      merger.setConfig("pdf-security", "true");
      merger.setConfig("pdf-encryption-level", level);
      merger.setConfig("pdf-permissions-password", "owner");
      merger.setConfig("pdf-printing-allowed", "2");
      merger.setConfig("pdf-enable-copying", "false");
      merger.setConfig("pdf-changes-allowed", "0");
      merger.setConfig("pdf-no-cceda", "true");
      merger.setConfig("pdf-no-changing-the-document", "true");
      merger.process();
      try (PDDocument doc = Loader.loadPDF(out))
      {
        PDEncryption enc = doc.getEncryption();
        assertEquals(level.equals("2") ? 128 : 40, enc.getLength());
        assertEquals(level.equals("2"), enc.getVersion() == 4
                     && COSName.AESV2.equals(enc.getStdCryptFilterDictionary().getCryptFilterMethod()));
        AccessPermission permission = doc.getCurrentAccessPermission();
        assertTrue(permission.canPrint());
        assertFalse(permission.canExtractContent() || permission.canModify());
      }
    }
  }
}
