/*
 * Checks Bidi.process, which reorders mixed-direction text into visual order and applies Arabic
 * presentation forms. Besides the defaults, it covers lam-alef spacing, LTR mode, Arabic digit
 * shaping, the Unicode variant algorithm and an Arabic locale.
 */
package oracle.xdo.common.lang;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class BidiTest
{
  @Test
  public void hebrewAndArabicWithDigitsComeOutInVisualOrderArabicShaped()
  {
    Bidi bidi = new Bidi();
    // shalom 123 (b)
    assertEquals("(b) 123 \u05DD\u05D5\u05DC\u05E9",
                 bidi.process("\u05E9\u05DC\u05D5\u05DD 123 (b)"));
    // marhaba 45: alef final, beh medial, hah initial, reh final, meem initial
    assertEquals("45 \uFE8E\uFE92\uFEA3\uFEAE\uFEE3", bidi.process("\u0645\u0631\u062D\u0628\u0627 45"));
    // lam alef becomes one ligature, the freed place is dropped or kept as a space
    assertEquals("\uFEFB", bidi.process("\u0644\u0627"));
    // With compensation, the ligature keeps the two-character length of its input.
    bidi.setSpaceCompensationForLamAlef(true);
    assertEquals(2, bidi.process("\u0644\u0627").length());

    bidi.setMode(Bidi.LTR);
    // In LTR mode the Hebrew letters and the number after them form one right-to-left run, so 12
    // moves before them while abc stays at the left.
    assertEquals("abc 12 \u05D1\u05D0", bidi.process("abc \u05D0\u05D1 12"));
  }

  @Test
  public void optionsShapeDigitsAndVariantSeparatesSigns()
  {
    Bidi bidi = new Bidi();
    bidi.setArabicNumberShaping(Arabic.ARABIC_NUMBER_SHAPING_CONTEXTUAL);
    assertEquals("\u0664\u0665 \uFE8E\uFEA3", bidi.process("\u062D\u0627 45"));
    // Contextual shaping converts digits only after Arabic text; after Hebrew they stay Western,
    // while national shaping converts them there too.
    assertEquals("45 \u05D0", bidi.process("\u05D0 45"));
    bidi.setArabicNumberShaping(Arabic.ARABIC_NUMBER_SHAPING_NATIONAL);
    assertEquals("\u0664\u0665 \u05D0", bidi.process("\u05D0 45"));

    bidi = new Bidi();
    assertEquals("1-2 \u05D0", bidi.process("\u05D0 1-2"));
    bidi.setAlgorithm(Bidi.ALGORITHM_UNICODE_VARIANT);
    // The variant algorithm reverses the number, separator, number sequence, giving 2-1.
    assertEquals("2-1 \u05D0", bidi.process("\u05D0 1-2"));

    bidi.setLocale("ar-SA");
    // An Arabic locale turns the question mark into the Arabic question mark.
    assertEquals("\u061F\uFE8E\uFEA3", bidi.process("\u062D\u0627?"));
  }
}
