package oracle.xdo.common.font;

/**
 * Metrics for the standard Helvetica Bold font.
 */
public class HelveticaBold extends Core14Font
{
  public HelveticaBold()
  {
    super("Helvetica-Bold");
  }
}
