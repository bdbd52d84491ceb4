/*
 * Checks TrueTypeFont against fontbox on the same Liberation Sans bytes. It compares text width,
 * ascent and descent at size 12, for a plain file and for both entries of a two-font collection
 * built in memory. It also compares the glyph index of every code from U+0000 to U+FFFF.
 * liberationSans is shared with other tests in the package.
 */
package oracle.xdo.common.font;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TrueTypeFontTest
{
  @TempDir Path mDir;

  static byte[] liberationSans() throws Exception
  {
    return TrueTypeFontTest.class.getResourceAsStream(
      "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf").readAllBytes();
  }

  /** A collection of two copies of the font, the second one with 100 units more ascent. */
  static byte[] collection(byte[] ttf)
  {
    ByteBuffer b = ByteBuffer.allocate(20 + 2*ttf.length);
    // The header holds the tag, version 1.0, two fonts and their offsets 20 and 20 + length; it
    // fills the first 20 bytes, where the first copy starts.
    b.put("ttcf".getBytes()).putInt(0x10000).putInt(2).putInt(20).putInt(20 + ttf.length);
    for (int base = 20; base < b.capacity(); base += ttf.length) {
      b.put(ttf);
      // getShort(base + 4) is the table count. Each 16-byte directory entry starts at base + 12
      // and holds its table offset at +8. In a collection that offset counts from the start of the
      // file, so base is added to it.
      for (int i = 0; i < b.getShort(base + 4); i++) {
        int entry = base + 12 + 16*i;
        b.putInt(entry + 8, b.getInt(entry + 8) + base);
        if (base > 20 && b.getInt(entry) == 0x68686561) { // hhea
          int table = b.getInt(entry + 8);
          // The ascender sits 4 bytes into hhea, and only the second copy gets the extra 100
          // units.
          b.putShort(table + 4, (short)(b.getShort(table + 4) + 100));
        }
      }
    }
    return b.array();
  }

  @Test
  public void widthsAscentAndDescentOfTtfAndTtcEntry() throws Exception
  {
    byte[] data = liberationSans();
    Path ttf = Files.write(mDir.resolve("sans.ttf"), data);
    Path ttc = Files.write(mDir.resolve("sans.ttc"), collection(data));
    org.apache.fontbox.ttf.TrueTypeFont ref = new TTFParser().parse(new RandomAccessReadBuffer(data));
    float upem = ref.getUnitsPerEm();
    CmapLookup cmap = ref.getUnicodeCmapLookup();
    String text = "Hello \u20ac\u00e9";
    float width = 0;
    for (char c : text.toCharArray()) {
      width += ref.getAdvanceWidth(cmap.getGlyphId(c));
    }
    // Font units become points at size 12 by dividing by units per em and multiplying by 12.
    width = width / upem * 12;
    float ascent = ref.getHorizontalHeader().getAscender() / upem * 12;

    TrueTypeFont f = new TrueTypeFont(ttf.toString(), 0);
    TrueTypeFont t0 = new TrueTypeFont(ttc.toString(), 0);
    TrueTypeFont t1 = new TrueTypeFont(ttc.toString(), 1);
    assertFalse(f.isItalicFont() || f.isBoldFont());
    assertEquals("Liberation Sans", f.getFullName());
    assertEquals(width, f.getWidth(text, 12), 1e-3);
    assertEquals(ascent, f.getAscent(12), 1e-3);
    // Descent is expected positive: the negated hhea descender.
    assertEquals(-ref.getHorizontalHeader().getDescender() / upem * 12, f.getDescent(12), 1e-3);
    assertTrue(f.getDescent(12) > 0);
    assertFalse(f.isTTC());
    assertTrue(t1.isTTC());
    assertEquals(width, t0.getWidth(text, 12), 1e-3);
    assertEquals(width, t1.getWidth(text, 12), 1e-3);
    assertEquals(ascent, t0.getAscent(12), 1e-3);
    // 100 extra units add 100 / upem * 12 points to the ascent, while the widths above stay equal
    // because only hhea changed.
    assertEquals(ascent + 100 / upem * 12, t1.getAscent(12), 1e-3);
    f.close();
    t0.close();
    t1.close();
  }

  @Test
  public void cmapMapsEveryCodeLikeFontbox() throws Exception
  {
    byte[] data = liberationSans();
    CmapLookup ref = new TTFParser().parse(new RandomAccessReadBuffer(data)).getUnicodeCmapLookup();
    TrueTypeFont f = new TrueTypeFont(data, 0);
    for (int c = 0; c <= 0xFFFF; c++) {
      assertEquals(ref.getGlyphId(c), f.charToIndex(c), "U+" + Integer.toHexString(c));
    }
    assertFalse(f.glyphExists(0x4E00));
    // A code above U+FFFF maps to glyph 0.
    assertEquals(0, f.charToIndex(0x1F600));
  }
}
