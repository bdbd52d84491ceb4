/*
 * Runs text through bidirectional resolution, optional reordering and Arabic shaping, then hands
 * the result back as characters. A caller sets up an instance with the setters and then calls
 * process. process passes the array to the one BidiUnicode object the instance owns, reads the
 * resolved levels, types and string back from it, and passes them to Arabic for number and glyph
 * shaping. That BidiUnicode keeps state from each call and also holds the type overrides, so one
 * instance must not be shared across threads. Static helpers test whether a character or string
 * holds Hebrew, Arabic or directional-control code points.
 */
package oracle.xdo.common.lang;

/**
 * This is a multiple-algorithm Bidi(Bi-directional)-related class.
 *<br>
 * This class allows developers to convert incoming Unicode stream into
 * user-defined text stream.
 *<br>
 * For example, If a developer want to convert incoming Unicode stream into a
 * human-readable strings, he or she can do
 * <p><code>bidi.process(incomingUnicodeStream)</code></p>
 *
 * <b>Notes</b>
 * <ul>
 *   <li>This class is NOT THREAD-SAFE.</li>
 * </ul>
 */
public class Bidi 
{
  public static final String RCS_ID =
  "$Header: /vob/tmp/xdo/src/oracle/xdo/common/lang/Bidi.java,v 1.4 2007/08/08 21:46:03 devuser Exp $";

  /*
   * instance variables
   */

  private String mLocale                    = "en-US";

  /**
   * INTERMEDIATE STEP: Assume that paragraph is left-to-right or right-to-left.
   */

  /** Left to right paragraGh direction. */
  public static final int LTR = 0;

  /** Right to left paragraph direction. */
  public static final int RTL = 1;
  /**
   * Paragraph direction used by process; any value other than LTR is resolved as right-to-left.
   */
  private int             mMode = RTL;   // default

  /**
   * ALGORITHM STEP: Choose what Bidi algorithm is used.
   */

  public final static int ALGORITHM_UNICODE = 0;
  public final static int ALGORITHM_ORACLE = 1;

  public final static int ALGORITHM_UNICODE_VARIANT = 2; 
  private int             mAlgorithm = ALGORITHM_UNICODE;

  /**
   * ALGORITHM STEP: Choose if layout is done or not during order resolution.
   */

  boolean mDoLayout = true;

  /**
   * ALGORITHM STEP: Choose if Arabic shaping is done or not, and Laa shaping
   * as well during order resolution.
   */

  boolean mDoArabicShaping = true;

  /**
   * ALGORITHM STEP: Choose how Arabic numbers are shaped.
   */
  int mArabicNumberShaping = Arabic.ARABIC_NUMBER_SHAPING_NO;

  /**
   * ALGORITHM STEP: Choose if Arabic Lam-Alef shaping is done by adding
   * Compensation Space or not, if Arabic Shaping is enabled.
   */

  boolean mDoSpaceCompensationForLamAlef = false;

  /**
   * One resolver per instance. It keeps the last resolved arrays and any overridden character
   * types between calls, so overrides made through overrideUnicodeType apply to every later
   * process call.
   */
  private BidiUnicode mBidiUnicode = new BidiUnicode();

  /*
   * instance methods
   */

  /**
   * Set locale.
   * @param     locale the name of locale
   */
  public void setLocale(String locale)
  {
     mLocale = locale;
  }

  /**
   * Set paragraph-level algorithm.
   * @param     mode shows paragraph LTR or RTL
   * @see       #LTR
   * @see       #RTL
   */
  public void setMode(int mode)
  {
    mMode = mode;
  }

  /**
   * @return    paragraph mode
   * @see       #LTR
   * @see       #RTL
   */
  public int getMode()
  {
    return mMode;
  }

  /**
   * Set Bidi algorithm.
   * @param     algorithm
   * @see       #ALGORITHM_UNICODE
   * @see       #ALGORITHM_UNICODE_VARIANT
   * @see       #ALGORITHM_ORACLE
   */
  public void setAlgorithm(int algorithm)
  {
    mAlgorithm = algorithm;
    
    // Choosing the variant reassigns '+' and '-' to type 18 in this instance's resolver. The
    // overrides stay in place if another algorithm is set later, since nothing here restores the
    // old types.
    if(algorithm == ALGORITHM_UNICODE_VARIANT) {
      overrideUnicodeType('+', BidiUnicode.ON);
      overrideUnicodeType('-', BidiUnicode.ON);	
    }
  }


  /**
   * Override Unicode bidi type. This will not be needed if the character
   * value is unknown to mBidiUnicode, which will use overrided values.
   * @param     charCode Unicode character code
   * @param     type the type to alter current value
   * @see       Bidi2
   */
  public void overrideUnicodeType(int charCode, byte type)
  {
    mBidiUnicode.changeType( charCode, type);
  }



  /**
   * Turns on and off the bidi-layout operation prior to the visualization.
   * @param     bDoLayout perform layout or not
   */
  public void setLayout(boolean bDoLayout)
  {
    mDoLayout = bDoLayout;
  }


  /**
   * Turns on and off the bidi-layoutArabic shaping during the visualization.
   * @param     bDoArabicShaping perform Arabic shaping or not
   */
  public void  setArabicShaping(boolean bDoArabicShaping)
  {
    mDoArabicShaping = bDoArabicShaping;
  }


  /**
   * Set Arabic-number shaping algorithm
   * @param     option specify the number shaping option
   * @see       Arabic#ARABIC_NUMBER_SHAPING_CONTEXTUAL
   * @see       Arabic#ARABIC_NUMBER_SHAPING_NO
   * @see       Arabic#ARABIC_NUMBER_SHAPING_NOMINAL
   * @see       Arabic#ARABIC_NUMBER_SHAPING_NATIONAL
   */
  public void setArabicNumberShaping(int option)
  {
    mArabicNumberShaping = option;
  }


  public int getArabicNumberShaping()
  {
      return mArabicNumberShaping;
  }


  /**
   * Set Lam-Alef space compensating.
   * @param     bAdd it chooses to add space compensation for Lam-Alef or not.
   */
  public void setSpaceCompensationForLamAlef(boolean bAdd)
  {
    mDoSpaceCompensationForLamAlef = bAdd;
  }



  /*
   * public methods
   */

  /**
   * Process Unicode string, and return the string in user-comprehensive format.
   * @param     inputStringToProcess represents Unicode string (UTF-16).
   * @return    XDOChar[] represents bidi processed string.
   */
  public XDOChar[] process(XDOChar[] inputStringToProcess)
  {
    // perform processing of Bidi algorithm and obtain results in refs.
    mBidiUnicode.resolve(inputStringToProcess, (mMode == LTR) ? 0 : 1);
    // The three getters return what the resolve call above just computed, so they must be read
    // after resolve and before the next process call on this instance. Number shaping uses the
    // resolved types and runs on logical order before any reordering; the default value 1 skips
    // it.
    byte[] resolvedLevels                   = mBidiUnicode.getResolvedLevels();
    byte[] resolvedTypes                    = mBidiUnicode.getResolvedTypes();
    XDOChar[] resolvedString                     = mBidiUnicode.getResolvedString();

    // perform number shaping before reordering.
    if (mArabicNumberShaping != Arabic.ARABIC_NUMBER_SHAPING_NO)
        Arabic.shapeNumbers(resolvedString,resolvedTypes,mArabicNumberShaping);


    // Only the reorder call depends on mDoLayout. The shaping block below runs whether or not
    // layout is on, so with layout off, shaping is applied to text still in logical order.
    if (mDoLayout)
      mBidiUnicode.reorder(resolvedString, resolvedLevels, true);
      if (mDoArabicShaping) 
      {
          boolean doMirrorQuestionMark;

          // Question-mark mirroring in shapeVisual is requested only when LocaleUtil.isArabic
          // accepts mLocale.
          if(LocaleUtil.isArabic(mLocale)){
             doMirrorQuestionMark = true;
          }
          else{
             doMirrorQuestionMark = false;
          }
            
          // shapeVisual's return value replaces resolvedString, and the flag from
          // setSpaceCompensationForLamAlef takes effect only through this call.
          resolvedString = Arabic.shapeVisual(resolvedString, mDoSpaceCompensationForLamAlef, doMirrorQuestionMark);
      }

    return resolvedString;
  }


  public String process(String str)
  {
     // Null and empty input return an empty string without touching the resolver.
     if (str == null || str.length() == 0)
     {
        return "";
     }

     XDOChar[] xdoChars = stringToXDOChars(str);

     xdoChars = process(xdoChars);

     // The conversion back keeps only each element's ch field, so any other data carried on the
     // XDOChar objects is dropped.
     return  XDOCharsToString(xdoChars);
  }

  private String XDOCharsToString(XDOChar[] xdoChars)
  {
      // The output length follows the array returned by process, not the input string.
      char[] chars  = new char[xdoChars.length];

      for (int i = 0; i < chars.length; i++)
      {
          chars[i]  = xdoChars[i].ch;
      }

      return new String(chars);
  }

  // Converting string to XDOChar array.
  private static XDOChar[] stringToXDOChars(String str)
  {
      XDOChar[] xdoChars  = new XDOChar[str.length()];

      for (int i = 0; i < xdoChars.length; i++)
      {
          char ch        = str.charAt(i);
          // Each UTF-16 char becomes its own XDOChar with a null second argument, so a surrogate
          // pair becomes two separate elements.
          XDOChar xdoChar      = new XDOChar(ch, null);

          xdoChars[i]  = xdoChar;
      }

      return xdoChars;
  }


  /**
   * @return            true if UTF-16 character representing Bidi character
   * @param             charCode Unicode character code
   */
  public static boolean isBidiChar(char charCode)
  {
    // Matches the Hebrew block, the Arabic block up to 0x06FE, the Arabic presentation forms from
    // 0xFB50 to 0xFDFF and from 0xFE70 to 0xFEFC, and the embedding and override controls 0x202A
    // to 0x202E. For example, 0x05D0 falls in the first range and returns true, while 0x0041
    // matches none.
    if ((charCode >= 0x0590 && charCode <= 0x05FF)
          || (charCode >= 0x0600 && charCode <= 0x06FE)
          || (charCode >= 0xFB50 && charCode <= 0xFDFF)
          || (charCode >= 0xFE70 && charCode <= 0xFEFC)
          || (charCode >= 0x202a && charCode <= 0x202e))
      return true;
    else
      return false;
  }


  /**
   * Check if code is in the number range.
   * @param     code the code point to check
   * @return    boolean return true if the code is in 0-9
   */
  private static boolean isNumber(char code)
  {
     // Only the ASCII digits '0' to '9' count; Arabic-Indic digits lie in the 0x0600 range that
     // isBidiChar tests instead.
     if( code>=0x0030 && code<=0x0039 )
        return true;
     else
        return false;
  }


  /**
   * @return            true if string includes at least one Bidi character.
   * @param             str UTF-16 string
   */

  public static boolean isBidiString(String str)
  {
    // A null str throws NullPointerException here; an empty string returns false.
    int len = str.length();

    for (int i=0; i<len; i++)
    {
       if (isBidiChar(str.charAt(i)))
         return true;
    }

    return false;
  }



  /**
   * @return            true if string includes at least one Bidi character.
   * @param             str UTF-16 string
   * @param             numOption number option
   */

  public static boolean isBidiString(String str, int numOption)
  {
    int len = str.length();

    // With numOption 2, ASCII digits also count, so "Total 42" returns true here although the
    // one-argument overload returns false for it. Every other option behaves like that overload.
    if(numOption == 2)
    {
       for (int i=0; i<len; i++)
       {
          char code = str.charAt(i);

          if (isBidiChar(code) || isNumber(code))
             return true;
       }
    }
    else
    {
       for (int i=0; i<len; i++)
       {
          if (isBidiChar(str.charAt(i)))
           return true;
       }
    }

    return false;
  }

}
