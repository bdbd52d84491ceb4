package oracle.xdo.svg;

/**
 * Glyph data of an SVG font for a PDF Type3 font: metrics in glyph space,
 * and for each glyph its Unicode char, width and PDF drawing commands.
 */
public class PDFType3SVGFont
{
  private String mFontName;
  private double mAscent;
  private double mDescent;
  private double mHorizAdvX;
  private double[] mWidths;
  private char[] mUnicodes;
  private String[] mGlyphCommands;
  private double[] mFontMatrix;
  private String mMissingGlyphCommand;
  private double mMissingGlyphWidth;

  /**
   * @param widths glyph widths, in the order of unicodes
   * @param glyphCommands glyph drawing commands, in the order of unicodes
   * @param fontMatrix glyph space to text space, 6 values
   * @param missingGlyphCommand commands of the missing glyph, or null
   */
  public PDFType3SVGFont(String fontName, double ascent, double descent,
                         double horizAdvX, double[] widths, char[] unicodes,
                         String[] glyphCommands, double[] fontMatrix,
                         String missingGlyphCommand, double missingGlyphWidth)
  {
    mFontName = fontName;
    mAscent = ascent;
    mDescent = descent;
    mHorizAdvX = horizAdvX;
    mWidths = widths;
    mUnicodes = unicodes;
    mGlyphCommands = glyphCommands;
    mFontMatrix = fontMatrix;
    mMissingGlyphCommand = missingGlyphCommand;
    mMissingGlyphWidth = missingGlyphWidth;
  }

  public String getFontName()
  {
    return mFontName;
  }

  public double getAscent()
  {
    return mAscent;
  }

  public double getDescent()
  {
    return mDescent;
  }

  public double getHorizAdvX()
  {
    return mHorizAdvX;
  }

  public double[] getWidths()
  {
    return mWidths;
  }

  public char[] getUnicodes()
  {
    return mUnicodes;
  }

  public String[] getGlyphCommands()
  {
    return mGlyphCommands;
  }

  public double[] getFontMatrix()
  {
    return mFontMatrix;
  }

  public String getMissingGlyphCommand()
  {
    return mMissingGlyphCommand;
  }

  public double getMissingGlyphWidth()
  {
    return mMissingGlyphWidth;
  }
}
