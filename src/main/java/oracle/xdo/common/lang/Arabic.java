package oracle.xdo.common.lang;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

import oracle.xdo.common.log.Logger;

/**
 * Arabic number shaping of resolved text in logical order, and Arabic letter
 * shaping of text in visual order, done by ICU's ArabicShaping.
 */
public class Arabic
{
  /** Digits that follow Arabic letters (resolved type AN) become Arabic-Indic digits. */
  public static final int ARABIC_NUMBER_SHAPING_CONTEXTUAL = 0;

  /** Digits are left as they are. */
  public static final int ARABIC_NUMBER_SHAPING_NO = 1;

  /** Arabic-Indic digits become European digits. */
  public static final int ARABIC_NUMBER_SHAPING_NOMINAL = 2;

  /** European digits become Arabic-Indic digits. */
  public static final int ARABIC_NUMBER_SHAPING_NATIONAL = 3;

  private static final char ARABIC_QUESTION_MARK = '\u061F';

  /**
   * Shape the digits of a resolved string in place.
   * @param str the string in logical order
   * @param types its resolved types
   * @param opt one of the ARABIC_NUMBER_SHAPING options
   */
  public static void shapeNumbers(XDOChar[] str, byte[] types, int opt)
  {
    for (int i = 0; i < str.length; i++)
    {
      char c = str[i].ch;
      if (c >= '0' && c <= '9')
      {
        if (opt == ARABIC_NUMBER_SHAPING_NATIONAL
            || (opt == ARABIC_NUMBER_SHAPING_CONTEXTUAL && types[i] == BidiUnicode.AN))
          str[i].ch = (char)(c - '0' + 0x0660);
      }
      else if (opt == ARABIC_NUMBER_SHAPING_NOMINAL
               && ((c >= 0x0660 && c <= 0x0669) || (c >= 0x06F0 && c <= 0x06F9)))
      {
        str[i].ch = (char)('0' + (c & 0xF));
      }
    }
  }

  /**
   * Replace Arabic letters of a string in visual order by their contextual forms.
   * A Lam-Alef pair becomes one ligature.
   * @param str the string in visual order
   * @param lamAlefSpace whether a space takes the place a Lam-Alef ligature frees
   * @param mirrorQMark whether '?' becomes the Arabic question mark
   * @return the shaped string
   */
  public static XDOChar[] shapeVisual(XDOChar[] str, boolean lamAlefSpace, boolean mirrorQMark)
  {
    char[] text = new char[str.length];
    for (int i = 0; i < text.length; i++)
      text[i] = str[i].ch;

    char[] shaped = new char[text.length];
    try
    {
      new ArabicShaping(ArabicShaping.LETTERS_SHAPE | ArabicShaping.TEXT_DIRECTION_VISUAL_LTR
                        | ArabicShaping.LENGTH_FIXED_SPACES_NEAR)
        .shape(text, 0, text.length, shaped, 0, shaped.length);
    }
    catch (ArabicShapingException e)
    {
      Logger.log(e);
      return str;
    }

    XDOChar[] result = new XDOChar[str.length];
    int count = 0;
    for (int i = 0; i < str.length; i++)
    {
      // a space where there was none is the place freed by a Lam-Alef ligature
      if (!lamAlefSpace && shaped[i] == ' ' && text[i] != ' ')
        continue;
      str[i].ch = (mirrorQMark && shaped[i] == '?') ? ARABIC_QUESTION_MARK : shaped[i];
      result[count++] = str[i];
    }

    if (count == result.length)
      return result;
    XDOChar[] shorter = new XDOChar[count];
    System.arraycopy(result, 0, shorter, 0, count);
    return shorter;
  }
}
