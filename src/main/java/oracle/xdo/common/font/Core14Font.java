package oracle.xdo.common.font;

import java.io.IOException;

import org.apache.fontbox.afm.CharMetric;
import org.apache.fontbox.afm.FontMetrics;
import org.apache.fontbox.util.BoundingBox;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.font.encoding.Encoding;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.Type1Encoding;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

/**
 * Metrics of a standard (core 14) font with per-character widths, read from
 * the Adobe AFM files that PDFBox ships. Characters are measured in
 * WinAnsiEncoding; Symbol and ZapfDingbats take their built-in codes.
 */
abstract class Core14Font implements BaseFont
{
  private FontMetrics mAFM;
  private boolean mIsSymbolic;
  private int mAscender;
  private int mDescender;
  private int mMaxAdvance;
  private int mRecommendedLineHeight;
  private int[] mWidths = new int[256];

  protected Core14Font(String logicalName)
  {
    mAFM = Standard14Fonts.getAFM(logicalName);
    mIsSymbolic = "FontSpecific".equals(mAFM.getEncodingScheme());
    Encoding enc = mIsSymbolic ? new Type1Encoding(mAFM) : WinAnsiEncoding.INSTANCE;
    for (int code = 0; code < 256; code++) {
      mWidths[code] = (int)mAFM.getCharacterWidth(enc.getName(code));
    }
    for (CharMetric cm : mAFM.getCharMetrics()) {
      mMaxAdvance = Math.max(mMaxAdvance, (int)cm.getWx());
    }
    // Symbol and ZapfDingbats have no Ascender/Descender: use the bounding box.
    // No AFM has a line gap: the box height is the recommended line height.
    BoundingBox bbox = mAFM.getFontBBox();
    mAscender = (int)(mIsSymbolic ? bbox.getUpperRightY() : mAFM.getAscender());
    mDescender = (int)(mIsSymbolic ? bbox.getLowerLeftY() : mAFM.getDescender());
    mRecommendedLineHeight = (int)bbox.getHeight();
  }

  public float getAscent(float fontSize) {
    return ((float)mAscender/1000f)*fontSize;
  }

  public float getDescent(float fontSize) {
    return ((float)mDescender/-1000f)*fontSize;
  }

  public String getFamilyName() {
    return mAFM.getFamilyName();
  }

  public String getFullName() {
    return mAFM.getFullName();
  }

  public float getLineGap(float fontSize) {
    return getLineHeight(fontSize) - getAscent(fontSize) - getDescent(fontSize);
  }

  public float getLineHeight(float fontSize) {
    return ((float)mRecommendedLineHeight/1000f)*fontSize;
  }

  public float getUnderlineOffset(float fontSize) {
    return (-mAFM.getUnderlinePosition()/1000f)*fontSize;
  }

  public float getUnderlineThickness(float fontSize) {
    return (mAFM.getUnderlineThickness()/1000f)*fontSize;
  }

  public float getMaxAdvance(float fontSize) {
    return ((float)mMaxAdvance/1000f)*fontSize;
  }

  /**
   * Code of the character in the font's encoding, -1 if it has none.
   */
  private int getCode(int charcode) {
    if (mIsSymbolic || charcode < 0x80 || (charcode >= 0xA0 && charcode <= 0xFF)) {
      return (charcode <= 0xFF) ? charcode : -1;
    }
    // WinAnsiEncoding 0x80-0x9F: Euro, quotes, dashes and the like
    Integer code = WinAnsiEncoding.INSTANCE.getNameToCodeMap()
      .get(GlyphList.getAdobeGlyphList().codePointToName(charcode));
    return (code == null) ? -1 : code.intValue();
  }

  public float getWidth(String s, float fontSize) {
    float width = 0f;
    for (int i = 0; i < s.length(); i++) {
      width += getWidth(s.charAt(i), fontSize);
    }
    return width;
  }

  public float getWidth(int charcode, float fontSize) {
    int code = getCode(charcode);
    return (code < 0) ? 0f : ((float)mWidths[code]/1000f)*fontSize;
  }

  public int getFontType() {
    return 0;
  }

  public boolean glyphExists(int charcode) {
    return charcode <= 255;
  }

  public void close() throws IOException {
  }
}
