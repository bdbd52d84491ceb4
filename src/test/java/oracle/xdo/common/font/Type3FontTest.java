/*
 * Checks the widths, ascent, one-byte encoding and ToUnicode CMap of Type3Font. The glyph data is
 * given either directly or through PDFType3SVGFont, and either with or without a missing glyph.
 */
package oracle.xdo.common.font;

import static org.junit.jupiter.api.Assertions.*;

import oracle.xdo.svg.PDFType3SVGFont;

import org.junit.jupiter.api.Test;

public class Type3FontTest
{
  @Test
  public void measuresAndEncodesTextFromGlyphData() throws Exception
  {
    Type3Font f = new Type3Font(new PDFType3SVGFont(
      "My Font", 800, -200, 1000, new double[] {500, 600}, new char[] {'A', 'B'},
      new String[] {"0 0 m 500 700 l f", "0 0 600 700 re f"},
      new double[] {0.001, 0, 0, 0.001, 0, 0}, "0 0 400 700 re S", 400));
    assertTrue(f.isSVGFont());
    // Widths 500 and 600 per 1000 at size 12 give 6 + 7.2 = 13.2.
    assertEquals(13.2f, f.getWidth("AB", 12), 1e-4);
    assertEquals(f.getWidth('A', 12) + f.getWidth('B', 12), f.getWidth("AB", 12), 1e-4);
    // A char without a glyph takes the missing glyph's width of 400, so 4.8.
    assertEquals(4.8f, f.getWidth('?', 12), 1e-4); // missing glyph
    assertEquals(9.6f, f.getAscent(12), 1e-4);
    // A and B get codes 01 and 02, while C has no glyph and gets 00, the missing glyph.
    assertEquals("010200", f.addString("ABC"));
    // The space in the name becomes '#'.
    assertEquals("My#Font", f.getFontName());
    String cmap = f.createPDFCMapTable();
    assertTrue(cmap.contains("3 beginbfchar\n<00> <0000>\n<01> <0041> <02> <0042>"), cmap);
  }

  @Test
  public void measuresEachGlyphOfAFontWithoutMissingGlyph() throws Exception
  {
    Type3Font f = new Type3Font("Plain", 800, -200, 1000, new double[] {500, 600}, new char[] {'A', 'B'},
      new String[] {"0 0 m 500 700 l f", "0 0 600 700 re f"}, new double[] {0.001, 0, 0, 0.001, 0, 0}, null, 0);
    assertEquals(6f, f.getWidth('A', 12), 1e-4);
    // Without a missing glyph, '?' adds no width.
    assertEquals(13.2f, f.getWidth("AB?", 12), 1e-4);
  }
}
