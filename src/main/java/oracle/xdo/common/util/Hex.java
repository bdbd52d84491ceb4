package oracle.xdo.common.util;

/**
 * Hexadecimal text of numbers.
 */
public class Hex
{
  private Hex() {}

  /**
   * @return pValue in upper-case hex, padded with zeros to pDigits digits
   */
  public static String hex(int pValue, int pDigits)
  {
    StringBuilder sb = new StringBuilder(Integer.toHexString(pValue).toUpperCase());
    while (sb.length() < pDigits) sb.insert(0, '0');
    return sb.toString();
  }
}
