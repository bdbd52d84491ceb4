package oracle.xdo.common.font;

import java.io.IOException;

/**
 * Metrics shared by all fonts. Sizes are in points (e.g. 12.0f), and the
 * results are in points too.
 */
public interface BaseFont
{
  /** Height above the baseline. */
  public float getAscent(float fontSize);

  /** Depth below the baseline, as a positive value. */
  public float getDescent(float fontSize);

  public float getLineGap(float fontSize);

  /** Recommended distance between two baselines. */
  public float getLineHeight(float fontSize);

  /** Distance of the underline below the baseline. */
  public float getUnderlineOffset(float fontSize);

  public float getUnderlineThickness(float fontSize);

  /** Largest advance of any glyph. */
  public float getMaxAdvance(float fontSize);

  public float getWidth(String s, float fontSize);

  public float getWidth(int charcode, float fontSize);

  public String getFullName();

  public String getFamilyName();

  /**
   * Font type: 0 core Type1, 1 TrueType, 2 AWT, 3 Type1 custom, 4 Type3.
   */
  public int getFontType();

  /** True if the glyph is defined in this font. */
  public boolean glyphExists(int charcode);

  public void close() throws IOException;
}
