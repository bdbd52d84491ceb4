/*
 * Writes a minimal PFM file and checks that Type1CustomFont takes its name, widths and vertical
 * metrics from it, with an empty PFB file beside it.
 */
package oracle.xdo.common.font;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class Type1CustomFontTest
{
  @TempDir Path mDir;

  /**
   * An italic PFM for chars 32-34 with widths 250, 333, 444, as written for
   * a Type1 font: header, extension, EXTTEXTMETRIC, widths, PostScript name.
   */
  public static Path pfm(Path dir) throws Exception
  {
    ByteBuffer b = ByteBuffer.allocate(240).order(ByteOrder.LITTLE_ENDIAN);
    // PFM is little-endian, and the file size 240 is stored at offset 2.
    b.putShort(0, (short)0x100).putInt(2, 240);
    b.putShort(74, (short)750).putShort(78, (short)120).put(80, (byte)1);
    // Characters 32 to 34 are the range that the three widths cover.
    b.put(90, (byte)0x11).putShort(93, (short)900).put(95, (byte)32).put(96, (byte)34);
    // The offsets 147, 199 and 205 stored here are where the extended metrics, the width table and
    // the name are written below.
    b.putShort(117, (short)30).putInt(119, 147).putInt(123, 199).putInt(139, 205);
    b.putShort(147, (short)52).putShort(147 + 12, (short)1000).putShort(147 + 14, (short)680);
    b.putShort(147 + 18, (short)710).putShort(147 + 20, (short)210);
    b.putShort(147 + 32, (short)100).putShort(147 + 34, (short)50);
    b.putShort(199, (short)250).putShort(201, (short)333).putShort(203, (short)444);
    b.position(205);
    b.put("Test-Italic".getBytes("ISO-8859-1"));
    return Files.write(dir.resolve("test.pfm"), b.array());
  }

  @Test
  public void measuresTextWithThePfmMetrics() throws Exception
  {
    Path pfb = Files.write(mDir.resolve("test.pfb"), new byte[0]);
    Type1CustomFont f = new Type1CustomFont(pfb.toString(), pfm(mDir).toString());
    assertEquals("Test-Italic", f.getFullName());
    // The string " !\"!" is codes 32, 33, 34, 33, and at size 10 the sum in thousandths is divided
    // by 100.
    assertEquals((250 + 333 + 444 + 333) / 100f, f.getWidth(" !\"!", 10), 1e-4);
    // 'A' (65) lies outside 32-34, so it has width 0 and no glyph.
    assertEquals(0f, f.getWidth('A', 10));
    assertFalse(f.glyphExists('A'));
    // The values 710 and 210 from the extended metrics give 7.1 and 2.1 at size 10.
    assertEquals(7.1f, f.getAscent(10), 1e-4);
    assertEquals(2.1f, f.getDescent(10), 1e-4);
    // The 120 written at offset 78 adds 1.2 to the line height.
    assertEquals(7.1f + 2.1f + 1.2f, f.getLineHeight(10), 1e-4);
    assertEquals(1.0f, f.getUnderlineOffset(10), 1e-4);
    assertEquals(680, f.getCapHeight());
    assertEquals(-12, f.getItalicAngle());
    assertEquals(32 | 2 | 64, f.getFlags()); // non-symbolic, serif, italic
    // The box is 0, minus the descent 210, the 900 written at offset 93, and the ascent 710.
    assertArrayEquals(new int[] {0, -210, 900, 710}, f.getBBox());
  }
}
