package oracle.xdo.common.font;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reader of a Windows Printer Font Metrics (.pfm) file of a Type1 font: the
 * header, its extension, the extended text metrics and the width table.
 * Values are in 1/1000 em.
 */
public class PFM
{
  private byte[] mData;
  private int mExtMetricsOffset;

  public PFM(String path) throws IOException
  {
    mData = Files.readAllBytes(new File(path).toPath());
    if (mData.length < 147) {
      throw new IOException("Not a PFM file: " + path);
    }
    mExtMetricsOffset = readDWord(119);
  }

  private int readByte(int offset)
  {
    return mData[offset] & 0xFF;
  }

  private int readWord(int offset)
  {
    return readByte(offset) | (readByte(offset + 1) << 8);
  }

  private int readShort(int offset)
  {
    return (short)readWord(offset);
  }

  private int readDWord(int offset)
  {
    return readWord(offset) | (readWord(offset + 2) << 16);
  }

  /** Value of the EXTTEXTMETRIC field at the offset. */
  private int readExt(int offset)
  {
    return readShort(mExtMetricsOffset + offset);
  }

  /** PostScript name of the font, from the driver information. */
  public String getPostscriptName()
  {
    int start = readDWord(139);
    int end = start;
    while (end < mData.length && mData[end] != 0) {
      end++;
    }
    return new String(mData, start, end - start, StandardCharsets.ISO_8859_1);
  }

  public int getAscent()
  {
    return readExt(18);
  }

  /** Depth below the baseline, as a positive value. */
  public int getDescent()
  {
    return Math.abs(readExt(20));
  }

  public int getCapHeight()
  {
    return readExt(14);
  }

  /** Distance of the underline below the baseline. */
  public int getUnderlineOffset()
  {
    return readExt(32);
  }

  public int getUnderlineWidth()
  {
    return readExt(34);
  }

  public int getMaxWidth()
  {
    return readWord(93);
  }

  public int getExternalLeading()
  {
    return readWord(78);
  }

  public int getFirstChar()
  {
    return readByte(95);
  }

  public int getLastChar()
  {
    return readByte(96);
  }

  public int getItalic()
  {
    return readByte(80);
  }

  /**
   * PDF font descriptor flags: fixed pitch, serif, symbolic or
   * non-symbolic, script, italic.
   */
  public int getFlags()
  {
    int pitchAndFamily = readByte(90);
    int flags = (readByte(85) == 2) ? 4 : 32; // SYMBOL_CHARSET
    if ((pitchAndFamily & 1) == 0) {
      flags |= 1;
    }
    if ((pitchAndFamily & 0xF0) == 0x10) { // FF_ROMAN
      flags |= 2;
    }
    if ((pitchAndFamily & 0xF0) == 0x40) { // FF_SCRIPT
      flags |= 8;
    }
    if (getItalic() != 0) {
      flags |= 64;
    }
    return flags;
  }

  /**
   * Font bounding box {llx, lly, urx, ury}: a PFM has none, so it spans the
   * maximum width, the descent and the ascent.
   */
  public int[] getBBox()
  {
    return new int[] {0, -getDescent(), getMaxWidth(), getAscent()};
  }

  /** Widths of the characters from the first to the last. */
  public int[] getWidths()
  {
    int table = readDWord(123);
    int[] widths = new int[getLastChar() - getFirstChar() + 1];
    for (int i = 0; i < widths.length; i++) {
      widths[i] = readWord(table + 2*i);
    }
    return widths;
  }
}
