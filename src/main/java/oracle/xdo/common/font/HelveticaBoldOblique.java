package oracle.xdo.common.font;

/**
 * Metrics for the standard Helvetica Bold Oblique font.
 */
public class HelveticaBoldOblique extends Core14Font
{
  public HelveticaBoldOblique()
  {
    super("Helvetica-BoldOblique");
  }
}
