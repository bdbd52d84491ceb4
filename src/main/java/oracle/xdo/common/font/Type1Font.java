/*
 * Wraps one PDF core font chosen by name and forwards every metric query to a per-font metrics
 * object. The constructor compares the logical name with fourteen fixed names and picks both the
 * metrics object and the PDF encoding name. Any other name logs an error and uses Courier metrics.
 * The metric getters pass fontSize through unchanged, so the scaling rules are those of the chosen
 * metrics class.
 */
package oracle.xdo.common.font;

import java.io.IOException;

import oracle.xdo.common.log.Logger;

/**
 * Representation of PDF Core 14 fonts.
 */
public class Type1Font implements BaseFont
{
  public static final String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/Type1Font.java,v 1.4 2007/08/08 21:45:55 asmith Exp $";

  /**
   * Kept exactly as passed, so after the Courier fallback getLogicalName still returns the
   * unsupported name while the widths and heights are Courier's.
   */
  private String mLogicalName;
  private BaseFont mFontObj;

  /**
   * WinAnsiEncoding for the twelve Courier, Helvetica and Times variants, and null for Symbol and
   * ZapfDingbats.
   */
  private String mPDFEncoding;

  /** Use WinAnsiEncoding by default. */
  private static final String TYPE1_ENCODING = "WinAnsiEncoding";

  /**
   * Create core 14 fonts. Supported types are:
   * <ul>
   * <li>Courier</li>
   * <li>Courier-Bold</li>
   * <li>Courier-BoldOblique</li>
   * <li>Courier-Oblique</li>
   * <li>Helvetica</li>
   * <li>Helvetica-Bold</li>
   * <li>Helvetica-BoldOblique</li>
   * <li>Helvetica-Oblique</li>
   * <li>Times-Roman</li>
   * <li>Times-Bold</li>
   * <li>Times-BoldItalic</li>
   * <li>Times-Italic</li>
   * <li>Symbol</li>
   * <li>ZapfDingbats</li>
   * </ul>
   * For other fonts, it returns Courier instead.
   */
  public Type1Font(String logicalName)
  {
    mLogicalName = logicalName;

    // The matching uses String.equals, so it is case-sensitive: "courier" does not match and takes
    // the fallback path, and a null name throws NullPointerException here.
    if (logicalName.equals("Courier")) {
      mFontObj = new Courier();
      mPDFEncoding = TYPE1_ENCODING;
    } else if (logicalName.equals("Courier-Bold")) {
      mFontObj = new CourierBold();
      mPDFEncoding = TYPE1_ENCODING;
    } else if (logicalName.equals("Courier-BoldOblique")) {
      mFontObj = new CourierBoldOblique();
      mPDFEncoding = TYPE1_ENCODING;
    } else if (logicalName.equals("Courier-Oblique")) {
      mFontObj = new CourierOblique();
      mPDFEncoding = TYPE1_ENCODING;
    } else if (logicalName.equals("Helvetica")) {
      mFontObj = new Helvetica();
      mPDFEncoding = TYPE1_ENCODING;
    } else if (logicalName.equals("Helvetica-Bold")) {
      mFontObj = new HelveticaBold();
      mPDFEncoding = TYPE1_ENCODING;
    } else if (logicalName.equals("Helvetica-BoldOblique")) {
      mFontObj = new HelveticaBoldOblique();
      mPDFEncoding = TYPE1_ENCODING;
    } else if (logicalName.equals("Helvetica-Oblique")) {
      mFontObj = new HelveticaOblique();
      mPDFEncoding = TYPE1_ENCODING;
    } else if (logicalName.equals("Times-Roman")) {
      mFontObj = new TimesRoman();
      mPDFEncoding = TYPE1_ENCODING;
    } else if (logicalName.equals("Times-Bold")) {
      mFontObj = new TimesBold();
      mPDFEncoding = TYPE1_ENCODING;
    } else if (logicalName.equals("Times-BoldItalic")) {
      mFontObj = new TimesBoldItalic();
      mPDFEncoding = TYPE1_ENCODING;
    } else if (logicalName.equals("Times-Italic")) {
      mFontObj = new TimesItalic();
      mPDFEncoding = TYPE1_ENCODING;
    } else if (logicalName.equals("Symbol")) {
      mFontObj = new Symbol();
      // Symbol and ZapfDingbats leave the encoding null, so callers of getPDFEncoding must handle
      // a null result for these two names.
      mPDFEncoding = null;
    } else if (logicalName.equals("ZapfDingbats")) {
      mFontObj = new ZapfDingbats();
      mPDFEncoding = null;
    } else {
      // Fall back on Courier.
      Logger.log("Not supported font:" + logicalName + ". Use Courier instead.",
                   Logger.ERROR);
      // The fallback only swaps the metrics object; nothing is thrown, so text laid out with an
      // unknown name is measured with Courier widths.
      mFontObj = new Courier();
    }
  }

  public float getAscent(float fontSize)
  {
    // fontSize is the actual size such as 12.0f, not a value per 1000 units, as with
    // getMaxAdvance.
    return mFontObj.getAscent(fontSize);
  }

  public float getDescent(float fontSize)
  {
    return mFontObj.getDescent(fontSize);
  }

  public String getFamilyName()
  {
    return mFontObj.getFamilyName();
  }

  public String getFullName()
  {
    return mFontObj.getFullName();
  }

  /**
   * Get font's leading, which means linegap property in TrueType name.
   */
  public float getLeading(float fontSize)
  {
    // Returns the same value as getLineGap; both forward to the metrics object's line gap.
    return mFontObj.getLineGap(fontSize);
  }

  public float getLineGap(float fontSize)
  {
    return mFontObj.getLineGap(fontSize);
  }

  public float getLineHeight(float fontSize)
  {
    return mFontObj.getLineHeight(fontSize);
  }

  public float getUnderlineOffset(float fontSize)
  {
    return mFontObj.getUnderlineOffset(fontSize);
  }

  public float getUnderlineThickness(float fontSize)
  {
    return mFontObj.getUnderlineThickness(fontSize);
  }

  public float getWidth(String s, float fontSize)
  {
    return mFontObj.getWidth(s, fontSize);
  }

  public float getWidth(int charcode, float fontSize)
  {
    return mFontObj.getWidth(charcode, fontSize);
  }

  /**
   * Get maximum character advance in the given fontSize.
   * Note that the parameter fontSize is not in ratio to 1000, but
   * it means actual size in Java e.g. 12.0f.
   */
  public float getMaxAdvance(float fontSize)
  {
    return mFontObj.getMaxAdvance(fontSize);
  }

  public int getFontType()
  {
    // Type code 0 marks these built-in core fonts, while Type1CustomFont in the same package
    // returns 3.
    return 0;
  }

  public String getLogicalName()
  {
    return mLogicalName;
  }

  public String getPDFEncoding()
  {
    return mPDFEncoding;
  }

  /** True if the glyph is defined in this font. */
  public boolean glyphExists(int charcode)
  {
    // Any code up to 255 counts as present, negatives included, and the metrics are not consulted:
    // 65 gives true and 300 gives false.
    if (charcode <= 255) {
      return true;
    }
    return false;
  }

  public void close() throws IOException
  {
    // nop
  }
}
