package oracle.xdo.template.pdf.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.generator.pdf.PDFProperties;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.PDFWriter;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.font.FontController;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

/**
 * Adds contents to the pages of a parsed document: page numbers, text and
 * image watermarks; and keeps the security that PDFWriter applies.
 * Drawing is done on the document loaded from the parser's table; the
 * result is read back into that table by endDocument().
 */
public class ContentsUtil
{
  private PDFParser mParser;
  private FontController mFontController = null;
  private PDDocument mDocument = null;
  private StandardProtectionPolicy mSecurity = null;

  public ContentsUtil(PDFParser pParser)
  {
    mParser = pParser;
  }

  public void setFontController(FontController pFontController)
  {
    mFontController = pFontController;
  }

  /**
   * Draws page numbers with the Type1 font object FontKey.
   * Keys: FontKey (Integer), FontName (String, resource name), FontSize (Float),
   * FieldValue (String, first number), pageNumberStartIdx (String, 0-based page),
   * pageNumberStartPos (String[2], x and y).
   */
  public void addPageNumbers(Hashtable pTable) throws IOException, FatalException
  {
    PDDocument doc = getDocument();
    int fontKey = ((Integer)pTable.get("FontKey")).intValue();
    PDType1Font font = new PDType1Font((COSDictionary)doc.getDocument().getObjectFromPool(
                                         new COSObjectKey(fontKey, 0)).getObject());
    COSName fontName = COSName.getPDFName((String)pTable.get("FontName"));
    float fontSize = ((Float)pTable.get("FontSize")).floatValue();
    String[] pos = (String[])pTable.get("pageNumberStartPos");
    int value = Integer.parseInt(((String)pTable.get("FieldValue")).trim());
    int start = Integer.parseInt((String)pTable.get("pageNumberStartIdx"));

    for (int i = start; i < doc.getNumberOfPages(); i++)
    {
      PDPage page = doc.getPage(i);
      try (PDPageContentStream out = new PDPageContentStream(doc, page, AppendMode.APPEND, true, true))
      {
        page.getResources().put(fontName, font);
        out.beginText();
        out.setFont(font, fontSize);
        out.newLineAtOffset(Float.parseFloat(pos[0]), Float.parseFloat(pos[1]));
        out.showText(Integer.toString(value + i - start));
        out.endText();
      }
    }
    endDocument();
  }

  /**
   * Draws a text and/or image watermark under the page contents.
   * Keys: bg.text.value or bg.text.default.value (String), bg.text.start.pos (float[2]),
   * bg.text.angle (String, degrees), bg.text.color (float[3]), BaseFontName (String),
   * FontSize (Integer), bg.Image.Value (InputStream), bg.image.coords (float[4]: llx lly urx ury),
   * bg.where (Integer: page index, -1 for all pages).
   * @param pPageKeys the pages of the document
   */
  public void setWaterMark(Hashtable pTable, Vector pPageKeys) throws IOException, FatalException
  {
    PDDocument doc = getDocument();
    String text = (String)pTable.get("bg.text.value");
    if (text == null)
      text = (String)pTable.get("bg.text.default.value");
    PDFont font = (text == null) ? null : mFontController.getFont(doc, (String)pTable.get("BaseFontName"));
    InputStream imageStream = (InputStream)pTable.get("bg.Image.Value");
    PDImageXObject image = (imageStream == null) ? null
      : PDImageXObject.createFromByteArray(doc, imageStream.readAllBytes(), "watermark");
    Integer where = pTable.get("bg.where") instanceof Integer w ? w : null;

    for (int i = 0; i < pPageKeys.size(); i++)
    {
      if (where != null && where.intValue() >= 0 && where.intValue() != i)
        continue;
      try (PDPageContentStream out = new PDPageContentStream(doc, doc.getPage(i), AppendMode.PREPEND, true))
      {
        out.saveGraphicsState();
        if (image != null)
        {
          float[] rect = (float[])pTable.get("bg.image.coords");
          out.drawImage(image, rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        }
        if (font != null)
        {
          // a value left as a String is one the merger found wrong: the default applies
          float[] pos = pTable.get("bg.text.start.pos") instanceof float[] p ? p : null;
          float[] color = pTable.get("bg.text.color") instanceof float[] c ? c : null;
          String angle = (String)pTable.get("bg.text.angle");
          Integer fontSize = pTable.get("FontSize") instanceof Integer s ? s : null;
          out.beginText();
          if (color != null)
            out.setNonStrokingColor(color[0], color[1], color[2]);
          out.setFont(font, (fontSize == null) ? 12 : fontSize.intValue());
          out.setTextMatrix(Matrix.getRotateInstance(Math.toRadians((angle == null) ? 0 : Double.parseDouble(angle)),
                                                     (pos == null) ? 0 : pos[0], (pos == null) ? 0 : pos[1]));
          out.showText(text);
          out.endText();
        }
        out.restoreGraphicsState();
      }
    }
  }

  /**
   * Keeps the security for PDFWriter, read from the pdf-* security properties as
   * the generator reads them (PDFProperties): passwords, permissions and the
   * encryption level (0: RC4 40 bit, 1: RC4 128 bit, else AES 128 bit).
   */
  public void setSecurity(Properties pProps)
  {
    PDFProperties props = new PDFProperties();
    props.init();
    for (String key : pProps.stringPropertyNames())
      props.setProperty(key, pProps.getProperty(key));
    mSecurity = new StandardProtectionPolicy(props.mOwnerPass, props.mUserPass,
                                             new AccessPermission(props.getPermissions()));
    mSecurity.setEncryptionKeyLength(props.mEncryptionLevel == PDFProperties.ENC_LEVEL_RC4_40 ? 40 : 128);
    mSecurity.setPreferAES(props.mEncryptionLevel != PDFProperties.ENC_LEVEL_RC4_40
                           && props.mEncryptionLevel != PDFProperties.ENC_LEVEL_RC4_128);
  }

  /**
   * Returns the security set by setSecurity, or null.
   */
  public StandardProtectionPolicy getSecurity()
  {
    return mSecurity;
  }

  private PDDocument getDocument() throws IOException
  {
    if (mDocument == null)
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new PDFWriter(mParser).generate(out, false);
      mDocument = Loader.loadPDF(out.toByteArray());
    }
    return mDocument;
  }

  /**
   * Reads the document drawn on back into the parser's table. The subsets of
   * the TrueType fonts used are embedded here.
   */
  public void endDocument() throws IOException, FatalException
  {
    if (mDocument == null)
      return;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    mDocument.save(out, CompressParameters.NO_COMPRESSION);
    mDocument.close();
    mDocument = null;
    mParser.parse(new ByteArrayInputStream(out.toByteArray()));
  }
}
