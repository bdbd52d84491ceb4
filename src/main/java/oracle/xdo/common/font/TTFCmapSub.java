package oracle.xdo.common.font;

/**
 * One subtable of a TrueType cmap: format 4 (segments of 16-bit codes) or
 * format 12 (groups of 32-bit codes, kept as segments whose glyph ids follow
 * from mIdDelta).
 */
public class TTFCmapSub
{
  public int mFormat;
  public int mPlatID;
  public int mEncID;
  public int mSegCount;
  public int[] mEndCode;
  public int[] mStartCode;
  public int[] mIdDelta;
  public int[] mIdRangeOffset;
  public int[] mGlyphIdArray = new int[0];

  /**
   * @param cmap whole cmap table
   * @param offset offset of the subtable in cmap
   */
  public TTFCmapSub(byte[] cmap, int platID, int encID, int offset)
  {
    mPlatID = platID;
    mEncID = encID;
    mFormat = TrueTypeFont.readUSHORT(cmap, offset);
    if (mFormat == 12) {
      mSegCount = (int)TrueTypeFont.readULONG(cmap, offset + 12);
      initArrays();
      for (int i = 0, pos = offset + 16; i < mSegCount; i++, pos += 12) {
        mStartCode[i] = (int)TrueTypeFont.readULONG(cmap, pos);
        mEndCode[i] = (int)TrueTypeFont.readULONG(cmap, pos + 4);
        mIdDelta[i] = (int)TrueTypeFont.readULONG(cmap, pos + 8) - mStartCode[i];
      }
      return;
    }
    // format 4
    int length = TrueTypeFont.readUSHORT(cmap, offset + 2);
    mSegCount = TrueTypeFont.readUSHORT(cmap, offset + 6) / 2;
    initArrays();
    int pos = offset + 14;
    for (int i = 0; i < mSegCount; i++) {
      mEndCode[i] = TrueTypeFont.readUSHORT(cmap, pos + 2*i);
      mStartCode[i] = TrueTypeFont.readUSHORT(cmap, pos + 2*mSegCount + 2 + 2*i);
      mIdDelta[i] = TrueTypeFont.readUSHORT(cmap, pos + 4*mSegCount + 2 + 2*i);
      mIdRangeOffset[i] = TrueTypeFont.readUSHORT(cmap, pos + 6*mSegCount + 2 + 2*i);
    }
    int glyphIds = pos + 8*mSegCount + 2;
    int end = Math.min(offset + length, cmap.length);
    mGlyphIdArray = new int[Math.max(0, (end - glyphIds) / 2)];
    for (int i = 0; i < mGlyphIdArray.length; i++) {
      mGlyphIdArray[i] = TrueTypeFont.readUSHORT(cmap, glyphIds + 2*i);
    }
  }

  private void initArrays()
  {
    mEndCode = new int[mSegCount];
    mStartCode = new int[mSegCount];
    mIdDelta = new int[mSegCount];
    mIdRangeOffset = new int[mSegCount];
  }

  /**
   * Glyph index of the character code, 0 (.notdef) if it is not mapped.
   */
  public int charToIndex(int code)
  {
    for (int i = 0; i < mSegCount; i++) {
      if (code > mEndCode[i]) {
        continue;
      }
      if (code < mStartCode[i]) {
        return 0;
      }
      if (mIdRangeOffset[i] == 0) {
        return (code + mIdDelta[i]) & 0xFFFF;
      }
      // idRangeOffset counts bytes from its own slot into glyphIdArray
      int index = mIdRangeOffset[i]/2 + (code - mStartCode[i]) - (mSegCount - i);
      if (index < 0 || index >= mGlyphIdArray.length || mGlyphIdArray[index] == 0) {
        return 0;
      }
      return (mGlyphIdArray[index] + mIdDelta[i]) & 0xFFFF;
    }
    return 0;
  }
}
