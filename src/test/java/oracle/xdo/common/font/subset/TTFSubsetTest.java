/*
 * Checks TTFSubset and TTFTrueTypeSubset on Liberation Sans. addChar must return the glyph id a
 * char has in the output, and the subset's glyphs must keep the original advances and outlines.
 * Tables must stay 4-byte aligned after a glyph of odd length. The TrueType subset must hold the
 * whole font with its original glyph ids.
 */
package oracle.xdo.common.font.subset;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;

import org.apache.fontbox.ttf.GlyphData;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.junit.jupiter.api.Test;

import oracle.xdo.common.font.TrueTypeFont;

public class TTFSubsetTest
{
  private static byte[] liberationSans() throws Exception
  {
    return TTFSubsetTest.class.getResourceAsStream(
      "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf").readAllBytes();
  }

  @Test
  public void subsetOfHelloHoldsTheGlyphOfEachLetter() throws Exception
  {
    byte[] data = liberationSans();
    TTFSubset subset = new TTFSubset(new TrueTypeFont(data, 0));
    int[] gids = new int[5];
    for (int i = 0; i < 5; i++) {
      gids[i] = subset.addChar("Hello".charAt(i));
    }
    // Both 'l' letters get one id.
    assertEquals(gids[2], gids[3]);

    org.apache.fontbox.ttf.TrueTypeFont ref = new TTFParser().parse(new RandomAccessReadBuffer(data));
    org.apache.fontbox.ttf.TrueTypeFont sub = new TTFParser(true).parse(new RandomAccessReadBuffer(subset.subset()));
    // Hello has four distinct letters, and four glyphs are expected.
    assertEquals(4, sub.getNumberOfGlyphs());
    for (int i = 0; i < 5; i++) {
      int gid = ref.getUnicodeCmapLookup().getGlyphId("Hello".charAt(i));
      GlyphData g = sub.getGlyph().getGlyph(gids[i]);
      GlyphData r = ref.getGlyph().getGlyph(gid);
      assertEquals(ref.getAdvanceWidth(gid), sub.getAdvanceWidth(gids[i]));
      // Outline bounds are compared as well, so the glyph data itself must match, not only the
      // metrics.
      assertEquals(r.getPath().getBounds2D(), g.getPath().getBounds2D());
    }
  }

  @Test
  public void tablesAfterAGlyfOfOddWordLengthStayAligned() throws Exception
  {
    ByteBuffer b = ByteBuffer.wrap(liberationSans());
    TrueTypeFont font = new TrueTypeFont(b.array(), 0);
    // With 4-byte loca entries, entry gid + 1 is where the glyph of 'H' ends.
    int next = (int)font.getTableOffset("loca") + 4*(font.charToIndex('H') + 1);
    b.putInt(next, b.getInt(next) + 2); // the glyph of 'H' grows by two bytes
    TTFSubset subset = new TTFSubset(new TrueTypeFont(b.array(), 0));
    subset.addChar('H');
    ByteBuffer sub = ByteBuffer.wrap(subset.subset());
    for (int i = 0; i < sub.getShort(4); i++) {
      // Each directory entry is 16 bytes long, starting at 12, and the table offset at +8 must be
      // a multiple of 4.
      assertEquals(0, sub.getInt(12 + 16*i + 8) % 4, "table " + i);
    }
  }

  @Test
  public void trueTypeSubsetEmbedsTheWholeFont() throws Exception
  {
    byte[] data = liberationSans();
    TTFTrueTypeSubset whole = new TTFTrueTypeSubset(new TrueTypeFont(data, 0));
    int gid = whole.addChar('H');
    // The whole-font embedding reports that it is not a subset.
    assertFalse(whole.isSubset());
    org.apache.fontbox.ttf.TrueTypeFont font = new TTFParser().parse(new RandomAccessReadBuffer(whole.subset()));
    org.apache.fontbox.ttf.TrueTypeFont ref = new TTFParser().parse(new RandomAccessReadBuffer(data));
    assertEquals(ref.getNumberOfGlyphs(), font.getNumberOfGlyphs());
    // addChar returns the original glyph id, and the output's cmap gives that id again.
    assertEquals(ref.getUnicodeCmapLookup().getGlyphId('H'), gid);
    assertEquals(gid, font.getUnicodeCmapLookup().getGlyphId('H'));
    assertEquals(ref.getName(), font.getName());
  }
}
