/*
 * Compresses a byte array in one pass with zlib at best compression, for a FlateDecode stream
 * body.
 */
package oracle.xdo.common.pdf.filter;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * FlateDecode filter: compresses stream data with zlib.
 */
public class DeflateFilter
{
  private DeflateFilter()
  {
  }

  public static byte[] deflate(byte[] data)
  {
    Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
    deflater.setInput(data);
    deflater.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
    byte[] buf = new byte[8192];
    // Each deflate call fills at most 8192 bytes; looping until finished drains output larger than
    // one buffer.
    while (!deflater.finished())
    {
      out.write(buf, 0, deflater.deflate(buf));
    }
    deflater.end();
    return out.toByteArray();
  }
}
