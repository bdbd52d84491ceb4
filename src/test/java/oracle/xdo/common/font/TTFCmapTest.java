/*
 * Builds cmap tables in memory and checks TTFCmap lookups in four cases: through a format 4
 * subtable by idDelta, through its glyphIdArray, through a format 12 subtable for codes above
 * U+FFFF, and for a symbol subtable whose codes sit at F000 plus a byte.
 */
package oracle.xdo.common.font;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

public class TTFCmapTest
{
  /**
   * A cmap with one format 4 subtable (platform 3, encoding encID) of the
   * segments {start, end, idDelta, idRangeOffset} and glyph ids, and one
   * format 12 subtable (3,10) mapping U+1F600-U+1F601 to glyphs 30-31.
   */
  private static byte[] cmap(int encID, int[][] segs, int[] glyphIds)
  {
    int n = segs.length;
    // The 14 header bytes, the 2-byte pad and four arrays of n shorts give 16 + 8n bytes, followed
    // by the glyph ids.
    int len4 = 16 + 8*n + 2*glyphIds.length;
    // The 20 bytes are the cmap header with two encoding records, then the format 4 subtable, then
    // 28 bytes of format 12 holding one group.
    ByteBuffer b = ByteBuffer.allocate(20 + len4 + 28);
    b.putShort((short)0).putShort((short)2);
    b.putShort((short)3).putShort((short)encID).putInt(20);
    b.putShort((short)3).putShort((short)10).putInt(20 + len4);
    b.putShort((short)4).putShort((short)len4).putShort((short)0).putShort((short)(2*n));
    b.putShort((short)0).putShort((short)0).putShort((short)0);
    for (int k : new int[] {1, -1, 0, 2, 3}) {   // ends, pad, starts, deltas, range offsets
      if (k < 0) b.putShort((short)0);
      else for (int[] s : segs) b.putShort((short)s[k]);
    }
    for (int g : glyphIds) b.putShort((short)g);
    // Format 12 header: the format, the reserved field, length 28, language 0 and one group.
    b.putShort((short)12).putShort((short)0).putInt(28).putInt(0).putInt(1);
    b.putInt(0x1F600).putInt(0x1F601).putInt(30);
    return b.array();
  }

  @Test
  public void mapsDeltaAndRangeSegmentsAndCodesAboveBMP()
  {
    TTFCmap cmap = new TTFCmap(cmap(1, new int[][] {
      {'A', 'C', 10 - 'A', 0},
      {'a', 'c', 5, 4},      // glyphIdArray from its first slot
      {0xFFFF, 0xFFFF, 1, 0}}, new int[] {20, 0, 22}));
    assertEquals(4, cmap.mMain.mFormat);
    assertEquals(10, cmap.charToIndex('A'));
    assertEquals(12, cmap.charToIndex('C'));
    assertEquals(0, cmap.charToIndex('D'));
    // 'a' is in segment 1, whose idRangeOffset 4 at slot 1 lands two slots on. That is past the
    // three offsets, on glyphIdArray[0] = 20, and adding idDelta 5 gives 25.
    assertEquals(25, cmap.charToIndex('a'));
    // 'b' reads glyphIdArray[1] = 0, and a zero stays missing: no delta is added.
    assertEquals(0, cmap.charToIndex('b'));
    assertEquals(27, cmap.charToIndex('c'));
    // 0x1F601 is one past the group's start, so it gets glyph 30 + 1.
    assertEquals(31, cmap.charToIndex(0x1F601));
    assertEquals(0, cmap.charToIndex(0x1F602));
  }

  @Test
  public void symbolFontMapsSingleBytesThroughF000()
  {
    TTFCmap cmap = new TTFCmap(cmap(0, new int[][] {
      {0xF041, 0xF042, 7 - 0xF041, 0},
      {0xFFFF, 0xFFFF, 1, 0}}, new int[0]));
    assertEquals(0, cmap.mMain.mEncID);
    // 'A' is looked up at 0xF041 and gets 0xF041 + (7 - 0xF041) = 7.
    assertEquals(7, cmap.charToIndex('A'));
    assertEquals(8, cmap.charToIndex(0xF042));
    // 0xF043 lies in no segment.
    assertEquals(0, cmap.charToIndex('C'));
  }
}
