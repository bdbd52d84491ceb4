/*
 * Checks how FPData classifies text, numbers and objects into type flags, how it converts values
 * to numbers, booleans and dates, and what its null constants return.
 */
package oracle.xdo.common.formula2;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.Test;

public class FPDataTest
{
  @Test
  public void valuesConvertToTheTypesTheyCanTake()
  {
    // Surrounding blanks are trimmed, so " 123.5 " counts as both string and numeric.
    assertEquals(FPData.TYPE_STRING | FPData.TYPE_NUMERIC, FPData.create(" 123.5 ").getType());
    assertEquals(new BigDecimal("123.5"), FPData.create(" 123.5 ").getValueAsBigDecimal());
    assertEquals(FPData.TYPE_STRING | FPData.TYPE_DATE, FPData.create("2005-06-28").getAllValidReturnTypes());
    assertEquals(FPData.TYPE_STRING | FPData.TYPE_BOOLEAN, FPData.create("TRUE").getType());
    assertTrue(FPData.create("TRUE").getValueAsBoolean());
    assertEquals(FPData.TYPE_STRING, FPData.create("abc").getType());
    // Text that is not numeric reads as 0.
    assertEquals(0, FPData.create("abc").getValueAsLong());

    assertEquals(129, FPData.createFromObject(Integer.valueOf(5)).getType());
    assertEquals(257, FPData.createFromObject(Float.valueOf(2.5f)).getType());
    assertEquals("numeric|string", FPData.convertTypeToString(FPData.create(5L).getAllValidReturnTypes()));
    // Index 1 of an int array comes back as Long 2.
    assertEquals(Long.valueOf(2), FPData.createFromObject(new int[] {1, 2}).getValueAsNumber(1));
    assertEquals(FPData.TYPE_STRING, FPData.createFromObject(new StringBuilder("x")).getType());

    Calendar c = Calendar.getInstance();
    c.setTime(FPData.create("28-JUN-2005").getValueAsDate(Locale.US));
    // Year, month and day are packed as yyyymmdd, here 20050628, to compare all three at once.
    assertEquals(2005 * 10000 + 6 * 100 + 28,
                 c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH));
    // Dots with a one-digit month parse to the same date as the dashed form.
    assertEquals(FPData.create("2005.6.28").getValueAsDate(), FPData.create("2005-06-28").getValueAsDate());
    // A two-digit year does not parse, so the result is null.
    assertNull(FPData.create("26.6.28").getValueAsDate(Locale.US));
    // A long used as a date is milliseconds from the epoch.
    assertEquals(new Date(1000), FPData.create(1000L).getValueAsDate());
  }

  @Test
  public void nullsAreAnyScalarAndGiveSafeDefaults()
  {
    for (FPData n : new FPData[] {FPData.NULL, FPData.NULL_NUMERIC, FPData.NULL_STRING})
    {
      assertEquals(15, n.getAllValidReturnTypes());
      // Each null constant reads as empty text, zero, false and no date.
      assertEquals("", n.getValueAsString());
      assertEquals(BigDecimal.ZERO, n.getValueAsBigDecimal());
      assertEquals(Boolean.FALSE, n.getValueAsBoolean());
      assertNull(n.getValueAsDate());
    }
    // A null object gives the shared NULL constant itself, not a new one.
    assertSame(FPData.NULL, FPData.createFromObject(null));
    assertSame(FPData.NULL_NUMERIC, FPData.create((Number) null));
  }
}
