package oracle.xdo.common.lang;

import java.util.Hashtable;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UProperty;
import com.ibm.icu.text.BidiClassifier;

/**
 * Resolves the embedding levels of a paragraph with the Unicode Bidirectional
 * Algorithm, done by ICU's Bidi, and reorders resolved text into visual order.
 * Types are numbered as in the Unicode reference implementation (L=0 ... ON=18);
 * changeType overrides the type of single characters.
 */
public class BidiUnicode
{
  public static final byte L = 0;
  public static final byte R = 3;
  public static final byte AL = 4;
  public static final byte EN = 8;
  public static final byte AN = 11;
  public static final byte ON = 18;

  /** ICU's direction for each type of the reference numbering. */
  private static final int[] ICU_TYPES =
    {0, 11, 12, 1, 13, 14, 15, 16, 2, 3, 4, 5, 6, 17, 18, 7, 8, 9, 10};

  /** Type of the reference numbering for each of ICU's directions; isolates count as ON. */
  private static final byte[] TYPES =
    {0, 3, 8, 9, 10, 11, 12, 15, 16, 17, 18, 1, 2, 4, 5, 6, 7, 13, 14, 18, 18, 18, 18};

  private Hashtable mOverrides = new Hashtable();
  private byte[] mLevels;
  private byte[] mTypes;
  private XDOChar[] mString;

  private BidiClassifier mClassifier = new BidiClassifier(null)
  {
    public int classify(int c)
    {
      Byte type = (Byte)mOverrides.get(Integer.valueOf(c));
      return (type != null) ? ICU_TYPES[type.byteValue()]
                            : UCharacter.getIntPropertyMaxValue(UProperty.BIDI_CLASS) + 1;
    }
  };

  /**
   * Give a character another type for all later resolve calls.
   * @param code Unicode character code
   * @param type the type in the reference numbering, e.g. 18 for ON
   */
  public void changeType(int code, byte type)
  {
    mOverrides.put(Integer.valueOf(code), Byte.valueOf(type));
  }

  private byte getType(char c)
  {
    Byte type = (Byte)mOverrides.get(Integer.valueOf(c));
    return (type != null) ? type.byteValue() : TYPES[UCharacter.getDirection(c)];
  }

  /**
   * Resolve levels and types of a paragraph in logical order.
   * @param str the paragraph
   * @param paraLevel 0 for a left-to-right paragraph, 1 for right-to-left
   */
  public void resolve(XDOChar[] str, int paraLevel)
  {
    char[] text = new char[str.length];
    for (int i = 0; i < text.length; i++)
      text[i] = str[i].ch;

    com.ibm.icu.text.Bidi bidi = new com.ibm.icu.text.Bidi();
    bidi.setCustomClassifier(mClassifier);
    bidi.setPara(text, (byte)paraLevel, null);
    mLevels = bidi.getLevels();
    mString = str;

    // Resolved types: numbers follow rules W2 and W7 (EN after AL is AN, EN after L is L),
    // everything else takes the direction of its level.
    mTypes = new byte[text.length];
    byte lastStrong = ((paraLevel & 1) == 0) ? L : R;
    for (int i = 0; i < text.length; i++)
    {
      byte type = getType(text[i]);
      if (type == L || type == R || type == AL)
        lastStrong = type;

      if (type == EN)
        mTypes[i] = (lastStrong == AL) ? AN : (lastStrong == L) ? L : EN;
      else if (type == AN)
        mTypes[i] = AN;
      else
        mTypes[i] = ((mLevels[i] & 1) == 0) ? L : R;
    }
  }

  public byte[] getResolvedLevels()
  {
    return mLevels;
  }

  public byte[] getResolvedTypes()
  {
    return mTypes;
  }

  public XDOChar[] getResolvedString()
  {
    return mString;
  }

  /**
   * Reorder a resolved string into visual order, in place.
   * @param str the string in logical order
   * @param levels its resolved levels
   * @param mirror whether characters at right-to-left levels take their mirrored form
   */
  public void reorder(XDOChar[] str, byte[] levels, boolean mirror)
  {
    int[] logicalIndex = com.ibm.icu.text.Bidi.reorderVisual(levels);
    XDOChar[] logical = str.clone();

    for (int i = 0; i < str.length; i++)
    {
      str[i] = logical[logicalIndex[i]];
      if (mirror && (levels[logicalIndex[i]] & 1) == 1)
        str[i].ch = (char)UCharacter.getMirror(str[i].ch);
    }
  }
}
