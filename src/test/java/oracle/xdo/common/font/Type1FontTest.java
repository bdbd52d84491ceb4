/*
 * Checks Type1Font for standard 14 fonts against PDFBox's AFM metrics. For text fonts using
 * WinAnsiEncoding, it checks width, ascent, descent and line height at size 10. For Symbol and
 * ZapfDingbats, it checks their built-in codes.
 */
package oracle.xdo.common.font;

import static org.junit.jupiter.api.Assertions.*;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.Test;

public class Type1FontTest
{
  /** Width at size 10 of the glyphs, from the AFM. */
  private static float afmWidth(String font, String... glyphs)
  {
    FontMetrics afm = Standard14Fonts.getAFM(font);
    float width = 0;
    for (String g : glyphs) {
      width += afm.getCharacterWidth(g);
    }
    // AFM widths are per 1000 units, so dividing by 100 gives the width at size 10.
    return width / 100f;
  }

  @Test
  public void coreFontsMeasureTextWithTheAfmMetrics()
  {
    String text = "Hello \u20ac\u2014\u00e9";
    // These are the glyph names for each char of the text, including euro, em dash and e acute
    // outside ASCII.
    String[] glyphs = {"H", "e", "l", "l", "o", "space", "Euro", "emdash", "eacute"};
    for (String name : new String[] {"Helvetica", "Times-Bold"}) {
      Type1Font f = new Type1Font(name);
      FontMetrics afm = Standard14Fonts.getAFM(name);
      assertEquals(afmWidth(name, glyphs), f.getWidth(text, 10), 1e-3, name);
      assertEquals(afmWidth(name, "Euro"), f.getWidth(0x20AC, 10), 1e-3, name);
      assertEquals(afm.getAscender() / 100f, f.getAscent(10), 1e-3, name);
      assertEquals(-afm.getDescender() / 100f, f.getDescent(10), 1e-3, name);
      assertEquals(afm.getFontBBox().getHeight() / 100f, f.getLineHeight(10), 1e-3, name);
      assertEquals(afm.getFullName(), f.getFullName());
      assertEquals("WinAnsiEncoding", f.getPDFEncoding());
    }
    // A CJK ideograph has no WinAnsi code, so it measures 0.
    assertEquals(0f, new Type1Font("Helvetica").getWidth(0x4E00, 10));
  }

  @Test
  public void symbolFontsUseTheirBuiltInCodesAndBoundingBox()
  {
    Type1Font symbol = new Type1Font("Symbol");
    // 'a' and 'b' are the Symbol codes of alpha and beta.
    assertEquals(afmWidth("Symbol", "alpha", "beta"), symbol.getWidth("ab", 10), 1e-3);
    // Symbol's ascent is the top of its bounding box, and it has no PDF encoding name.
    assertEquals(Standard14Fonts.getAFM("Symbol").getFontBBox().getUpperRightY() / 100f,
                 symbol.getAscent(10), 1e-3);
    assertNull(symbol.getPDFEncoding());
    // '!' in ZapfDingbats is the glyph a1.
    assertEquals(afmWidth("ZapfDingbats", "a1"), new Type1Font("ZapfDingbats").getWidth('!', 10), 1e-3);
  }
}
