package oracle.xdo.template.pdf.util;

/**
 * Number and text helpers.
 */
public class VersionUtil
{
  private VersionUtil() {}

  public static float parseFloat(String pValue)
  {
    return Float.parseFloat(pValue.trim());
  }

  /**
   * Replaces the characters from pStart to pEnd with pText.
   * @return the same buffer
   */
  public static StringBuffer replace(StringBuffer pBuffer, int pStart, int pEnd, String pText)
  {
    return pBuffer.replace(pStart, pEnd, pText);
  }
}
