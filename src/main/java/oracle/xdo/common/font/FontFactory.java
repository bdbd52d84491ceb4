package oracle.xdo.common.font;

import java.io.IOException;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;

/**
 * Registry of fonts by family and style. A registered font is loaded when
 * it is first asked for, and then kept.
 */
public class FontFactory
{
  private static final int TRUETYPE = 1;
  private static final int TYPE1 = 0;
  private static final int TYPE1_CUSTOM = 3;

  /** Courier by style, for families that are not registered. */
  private static final String[] DEFAULT_FONTS =
    {"Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique"};

  private Hashtable mEntries = new Hashtable();

  private class Entry
  {
    int mType;
    String mPath;
    String mPFMPath;
    int mTTCNo;
    BaseFont mFont;
  }

  public FontFactory()
  {
  }

  private static String getKey(String family, int style)
  {
    return family + "/" + style;
  }

  private void register(String family, int style, int type, String path,
                        String pfmPath, int ttcno)
  {
    Entry e = new Entry();
    e.mType = type;
    e.mPath = path;
    e.mPFMPath = pfmPath;
    e.mTTCNo = ttcno;
    mEntries.put(getKey(family, style), e);
  }

  /**
   * Register a TrueType font (.ttf, or font ttcno of a .ttc).
   */
  public void registerTrueTypeFont(String family, int style, String path, int ttcno)
  {
    register(family, style, TRUETYPE, path, null, ttcno);
  }

  /**
   * Register a core 14 font by its name, e.g. "Times-Bold".
   */
  public void registerType1Font(String family, int style, String fontname)
  {
    register(family, style, TYPE1, fontname, null, 0);
  }

  /**
   * Register a Type1 font given by its PFB and PFM files.
   */
  public void registerType1CustomFont(String family, int style, String pfbPath, String pfmPath)
  {
    register(family, style, TYPE1_CUSTOM, pfbPath, pfmPath, 0);
  }

  public boolean isRegistered(String family, int style)
  {
    return mEntries.containsKey(getKey(family, style));
  }

  /**
   * Get the font registered for the family and style at the size. A family
   * that is not registered, or whose font cannot be loaded, gets Courier.
   */
  public Font getFont(String family, int style, float size)
  {
    Entry e = (Entry)mEntries.get(getKey(family, style));
    BaseFont font = null;
    if (e != null) {
      if (e.mFont == null) {
        try {
          if (e.mType == TRUETYPE) {
            e.mFont = new TrueTypeFont(e.mPath, e.mTTCNo);
          } else if (e.mType == TYPE1_CUSTOM) {
            e.mFont = new Type1CustomFont(e.mPath, e.mPFMPath);
          } else {
            e.mFont = new Type1Font(e.mPath);
          }
        } catch (IOException ex) {
          Logger.log(ex);
        }
      }
      font = e.mFont;
    }
    if (font == null) {
      Logger.log("Font not available: " + family + " (style " + style + "). Use Courier instead.", Logger.ERROR);
      font = new Type1Font(DEFAULT_FONTS[style & 3]);
    }
    return new Font(font, family, style, size);
  }
}
