package oracle.xdo.common.font;

/**
 * Metrics for the standard Helvetica Oblique font.
 */
public class HelveticaOblique extends Core14Font
{
  public HelveticaOblique()
  {
    super("Helvetica-Oblique");
  }
}
