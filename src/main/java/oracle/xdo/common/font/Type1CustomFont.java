package oracle.xdo.common.font;

import java.io.IOException;

public class Type1CustomFont implements BaseFont
{
  public static final String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/Type1CustomFont.java,v 1.4 2007/08/08 21:45:55 asmith Exp $";

  private String mPFBPath;
  private PFM mPFM;

  private String mLogicalName;
  private String mFullName;
  private String mFamilyName;
  private int mAscender;
  private int mDescender;
  private int mCapHeight;
  private int mUnderlineOffset;
  private int mUnderlineWidth;
  private int mMaxAdvance;
  private int mLineGap;
  private int mFirstChar;
  private int mLastChar;
  private int mItalicAngle;
  private int mFlags;
  private int[] mBBox;
  private int[] mWidths;

  /**
   * @param pfbPath Path to PFB file
   * @param pfmPath Path to PFM file
   */
  public Type1CustomFont(String pfbPath, String pfmPath) throws IOException
  {
    mPFBPath = pfbPath;

    PFM pfm = new PFM(pfmPath);
    mPFM = pfm;
    mLogicalName = pfm.getPostscriptName();
    mFullName = pfm.getPostscriptName(); // same as logical name
    mFamilyName = pfm.getPostscriptName(); // same as logical name
    mAscender = pfm.getAscent();
    mDescender = pfm.getDescent();
    mCapHeight = pfm.getCapHeight();
    mUnderlineOffset = pfm.getUnderlineOffset();
    mUnderlineWidth = pfm.getUnderlineWidth();
    mMaxAdvance = pfm.getMaxWidth();
    mLineGap = pfm.getExternalLeading();
    mFirstChar = pfm.getFirstChar();
    mLastChar = pfm.getLastChar();
    mFlags = pfm.getFlags();
    mBBox = pfm.getBBox();
    mWidths = pfm.getWidths();

    if (pfm.getItalic() != 0) {
      mItalicAngle = -12;
    } else {
      mItalicAngle = 0;
    }
  }

  public String getPFBPath()
  {
    return mPFBPath;
  }

  public PFM getPFM()
  {
    return mPFM;
  }

  /**
   * Get the code value of the first character defined in the font's widths.
   * PDF spec defines this under /FirstChar in Type1 font metrics.
   */
  public int getFirstChar()
  {
    return mFirstChar;
  }

  /**
   * Get the code value of the last character defined in the font's widths.
   * PDF spec defines this under /LastChar in Type1 font metrics.
   */
  public int getLastChar()
  {
    return mLastChar;
  }

  public int getAscent()
  {
    return mAscender;
  }

  public int getDescent()
  {
    return mDescender;
  }

  public int getCapHeight()
  {
    return mCapHeight;
  }

  /**
   * PDF spec defines this under /ItalicAngle key in Type1 font metrics.
   * Returns -12 for italic fonts, 0 otherwise.
   */
  public int getItalicAngle()
  {
    return mItalicAngle;
  }

  public int[] getWidths()
  {
    return mWidths;
  }

  public int getFlags()
  {
    return mFlags;
  }

  public int[] getBBox()
  {
    return mBBox;
  }

  public float getAscent(float fontSize)
  {
    return mAscender/(float)1000 * fontSize;
  }

  public float getDescent(float fontSize)
  {
    return mDescender/(float)1000 * fontSize;
  }

  public float getLineGap(float fontSize)
  {
    return mLineGap/(float)1000 * fontSize;
  }

  public float getLineHeight(float fontSize)
  {
    return getAscent(fontSize) + getDescent(fontSize) + getLineGap(fontSize);
  }

  public float getUnderlineOffset(float fontSize)
  {
    return mUnderlineOffset/(float)1000 * fontSize;
  }

  public float getUnderlineThickness(float fontSize)
  {
    return mUnderlineWidth/(float)1000 * fontSize;
  }

  /**
   * Get maximum glyph advance in the given fontSize.
   * Note that the parameter fontSize is not in ratio to 1000, but
   * it means actual size in Java e.g. 12.0f.
   */
  public float getMaxAdvance(float fontSize)
  {
    return mMaxAdvance/(float)1000 * fontSize;
  }

  private int getCharWidth(char c)
  {
    if (c < mFirstChar || c > mLastChar) {
      return 0;
    }
    int index = c - mFirstChar;
    return mWidths[index];
  }

  /**
   * Get width of the given string in the given fontSize.
   * Note that the parameter fontSize is not in ratio to 1000, but
   * it means actual size in Java e.g. 12.0f.
   */
  public float getWidth(String s, float fontSize)
  {
    int width = 0;
    for (int i=0; i < s.length(); i++) {
      width += getCharWidth(s.charAt(i));
    }

    return width/(float)1000 * fontSize;
  }

  /**
   * Get width of the given character in the given fontSize.
   * Note that the parameter fontSize is not in ratio to 1000, but
   * it means actual size in Java e.g. 12.0f.
   */
  public float getWidth(int charcode, float fontSize)
  {
    return getCharWidth((char)charcode) / (float)1000 * fontSize;
  }

  public String getFullName()
  {
    return mFullName;
  }

  public String getFamilyName()
  {
    return mFamilyName;
  }

  public int getFontType()
  {
    return 3;
  }

  /** True if the glyph is defined in this font. */
  public boolean glyphExists(int charcode)
  {
    if (charcode < mFirstChar || charcode > mLastChar) {
      return false;
    }
    return true;
  }

  public void close() throws IOException
  {
    // nop
  }
}
