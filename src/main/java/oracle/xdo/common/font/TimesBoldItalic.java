package oracle.xdo.common.font;

/**
 * Metrics for the standard Times Bold Italic font.
 */
public class TimesBoldItalic extends Core14Font
{
  public TimesBoldItalic()
  {
    super("Times-BoldItalic");
  }
}
