/*
 * Serves font metrics from java.awt FontMetrics taken from a Graphics context. The Font and
 * FontMetrics fields are shared mutable state. Each size-dependent getter first compares the
 * requested size, truncated to int, with the current font. On a mismatch it derives a font of the
 * same family and style and fetches new metrics, so calls with alternating sizes rebuild them each
 * time.
 */
package oracle.xdo.common.font;

import java.awt.Graphics;
import java.io.IOException;

public class AWTFont implements BaseFont {

  java.awt.Font   f;
  java.awt.FontMetrics fm;
  Graphics g;


  public AWTFont(Graphics g, java.awt.Font f) {
    this.g = g;
    this.f = f;
    // g must be non-null, since metrics are fetched at construction.
    this.fm = g.getFontMetrics(f);
  }


  //  Font Extent Methods
  //===------

  public float getAscent(float fontSize) {
    // Sizes are truncated: 10.9 and 10.0 both select a 10-point font, and FontMetrics reports
    // whole-pixel values.
    if (f.getSize() != (int)fontSize) {
      f = new java.awt.Font(f.getFamily(),f.getStyle(),(int)fontSize);
      fm = g.getFontMetrics(f);
    }
    return fm.getAscent();
  }

  public float getDescent(float fontSize) {
    if (f.getSize() != (int)fontSize) {
      f = new java.awt.Font(f.getFamily(),f.getStyle(),(int)fontSize);
      fm = g.getFontMetrics(f);
    }
    return fm.getDescent();
  }

  public float getLeading(float fontSize) {
    // Leading and line gap both come from FontMetrics.getLeading.
    return getLineGap(fontSize);
  }

  public float getLineGap(float fontSize) {
    if (f.getSize() != (int)fontSize) {
      f = new java.awt.Font(f.getFamily(),f.getStyle(),(int)fontSize);
      fm = g.getFontMetrics(f);
    }
    return fm.getLeading();
  }

  public float getLineHeight(float fontSize) {
    if (f.getSize() != (int)fontSize) {
      f = new java.awt.Font(f.getFamily(),f.getStyle(),(int)fontSize);
      fm = g.getFontMetrics(f);
    }
    return fm.getHeight();
  }

  public float getMaxAdvance(float fontSize) {
    if (f.getSize() != (int)fontSize) {
      f = new java.awt.Font(f.getFamily(),f.getStyle(),(int)fontSize);
      fm = g.getFontMetrics(f);
    }
    return fm.getMaxAdvance();
  }
 

  //  String Width
  //===------

  public float getWidth(String s, float fontSize) {
    if (f.getSize() != (int)fontSize) {
      f = new java.awt.Font(f.getFamily(),f.getStyle(),(int)fontSize);
      fm = g.getFontMetrics(f);
    }
    return fm.stringWidth(s);
  }

  public float getWidth(int charcode, float fontSize) {
    if (f.getSize() != (int)fontSize) {
      f = new java.awt.Font(f.getFamily(),f.getStyle(),(int)fontSize);
      fm = g.getFontMetrics(f);
    }
    return fm.charWidth(charcode);
  }


  //  Names
  //===------

  public String getFullName() {
    return f.getName();
  }

  public String getFamilyName() {
    return f.getFamily();
  }


  public int getFontType() {
    return 2;
  }

  public float getUnderlineOffset(float fontSize) {
    // Underline offset and thickness are not derived and read as zero; glyphExists below answers
    // true for any code.
    return 0.f;
  }

  public float getUnderlineThickness(float fontSize) {
    return 0.f;
  }

  //  Glyph
  //===------

  public boolean glyphExists(int charcode) {
    return true;
  }


  public void close() throws IOException {
  }

}
