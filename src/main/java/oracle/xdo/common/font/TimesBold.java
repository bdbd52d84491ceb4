package oracle.xdo.common.font;

/**
 * Metrics for the standard Times Bold font.
 */
public class TimesBold extends Core14Font
{
  public TimesBold()
  {
    super("Times-Bold");
  }
}
