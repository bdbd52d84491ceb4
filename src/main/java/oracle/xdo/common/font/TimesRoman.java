package oracle.xdo.common.font;

/**
 * Metrics for the standard Times Roman font.
 */
public class TimesRoman extends Core14Font
{
  public TimesRoman()
  {
    super("Times-Roman");
  }
}
