package oracle.xdo.common.font;

/**
 * Metrics for the standard ZapfDingbats font.
 */
public class ZapfDingbats extends Core14Font
{
  public ZapfDingbats()
  {
    super("ZapfDingbats");
  }
}
