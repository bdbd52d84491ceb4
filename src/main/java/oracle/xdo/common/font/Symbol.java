package oracle.xdo.common.font;

/**
 * Metrics for the standard Symbol font.
 */
public class Symbol extends Core14Font
{
  public Symbol()
  {
    super("Symbol");
  }
}
