package oracle.xdo.common.font;

/**
 * Metrics for the standard Helvetica font.
 */
public class Helvetica extends Core14Font
{
  public Helvetica()
  {
    super("Helvetica");
  }
}
