package oracle.xdo.common.font;

/**
 * Metrics for the standard Times Italic font.
 */
public class TimesItalic extends Core14Font
{
  public TimesItalic()
  {
    super("Times-Italic");
  }
}
