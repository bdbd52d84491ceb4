package oracle.xdo.common.lang;

/**
 * String helpers.
 */
public class StringUtil
{
  private StringUtil() {}

  /**
   * @return pValue as text, padded on the left with pPad to pLength characters
   */
  public static String IntToStrLPad(int pValue, int pLength, char pPad)
  {
    StringBuilder sb = new StringBuilder(String.valueOf(pValue));
    while (sb.length() < pLength) sb.insert(0, pPad);
    return sb.toString();
  }

  /**
   * Replaces every occurrence of pOld in pText with pNew.
   *
   * @return the new text, or pText when pOld is null or empty
   */
  public static String replaceString(String pText, String pOld, String pNew)
  {
    if (pText == null || pOld == null || pOld.length() == 0) return pText;
    return pText.replace(pOld, pNew == null ? "" : pNew);
  }
}
