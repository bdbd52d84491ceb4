package oracle.xdo.common.font;

/**
 * TrueType character to glyph mapping (cmap table).
 */
public class TTFCmap
{
  /** The format 4 subtable in use: Unicode (3,1), else Symbol (3,0). */
  public TTFCmapSub mMain;
  /** Unicode full repertoire subtable (3,10), format 12, if any. */
  public TTFCmapSub mUCS4;

  public TTFCmap(byte[] cmap)
  {
    TTFCmapSub symbol = null;
    int numTables = TrueTypeFont.readUSHORT(cmap, 2);
    for (int i = 0; i < numTables; i++) {
      int platID = TrueTypeFont.readUSHORT(cmap, 4 + i*8);
      int encID = TrueTypeFont.readUSHORT(cmap, 6 + i*8);
      int offset = (int)TrueTypeFont.readULONG(cmap, 8 + i*8);
      int format = TrueTypeFont.readUSHORT(cmap, offset);
      if (platID != 3) {
        continue;
      }
      if (encID == 1 && format == 4) {
        mMain = new TTFCmapSub(cmap, platID, encID, offset);
      } else if (encID == 0 && format == 4) {
        symbol = new TTFCmapSub(cmap, platID, encID, offset);
      } else if (encID == 10 && format == 12) {
        mUCS4 = new TTFCmapSub(cmap, platID, encID, offset);
      }
    }
    if (mMain == null) {
      mMain = symbol;
    }
  }

  /**
   * Glyph index of the Unicode code point, 0 (.notdef) if it is not mapped.
   * A symbol font maps a code below 0x100 through 0xF000 + code.
   */
  public int charToIndex(int code)
  {
    if (code > 0xFFFF || mMain == null) {
      return (mUCS4 == null) ? 0 : mUCS4.charToIndex(code);
    }
    int index = mMain.charToIndex(code);
    if (index == 0 && mMain.mEncID == 0 && code < 0x100) {
      index = mMain.charToIndex(0xF000 + code);
    }
    return index;
  }
}
