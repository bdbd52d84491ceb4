package oracle.xdo.common.pdf.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.jupiter.api.Test;

public class PredictorTest
{
  @Test
  public void pngRowsOfEveryFilterTypeGiveTheOriginalBytes() throws Exception
  {
    int bpp = 3, columns = 5, width = bpp * columns;
    byte[] raw = new byte[10 * width];
    new Random(5).nextBytes(raw);
    // PNG-filter the rows: types 0-4, twice, so every type follows a non-zero row
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int r = 0; r < 10; r++) {
      out.write(r % 5);
      for (int x = 0; x < width; x++) {
        int i = r * width + x;
        int a = x >= bpp ? raw[i - bpp] & 0xff : 0;
        int b = r > 0 ? raw[i - width] & 0xff : 0;
        int c = x >= bpp && r > 0 ? raw[i - width - bpp] & 0xff : 0;
        int p = a + b - c, pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
        int paeth = (pa <= pb && pa <= pc) ? a : (pb <= pc ? b : c);
        int[] pred = { 0, a, b, (a + b) / 2, paeth };
        out.write(raw[i] - pred[r % 5]);
      }
    }
    assertArrayEquals(raw, Predictor.unfilter(out.toByteArray(), 15, 3, 8, columns, 1));
  }

  @Test
  public void pngRowsOfOneBitSamplesAreRoundedUpToWholeBytes() throws Exception
  {
    // 1-bit grey, 12 columns: 2 bytes a row; a Sub row, then an Up row
    byte[] in = {1, (byte)0xA0, 0x05, 2, 0x0F, (byte)0xF0};
    assertArrayEquals(new byte[] {(byte)0xA0, (byte)0xA5, (byte)0xAF, (byte)0x95},
                      Predictor.unfilter(in, 15, 1, 1, 12, 1));
  }
}
