package oracle.xdo.template.pdf.util;

import java.util.Calendar;

/**
 * Utilities of the PDF form processing.
 */
public class FPUtil
{
  private FPUtil()
  {
  }

  /**
   * PDF date string of the calendar's time, e.g. "D:20240131235959+09'00'"
   * ("Z" for UTC).
   */
  public static String toPDFDate(Calendar cal)
  {
    int offset = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000;
    String date = String.format("D:%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", cal);
    if (offset == 0)
    {
      return date + "Z";
    }
    return date + String.format("%c%02d'%02d'", offset > 0 ? '+' : '-',
                                Math.abs(offset) / 60, Math.abs(offset) % 60);
  }
}
