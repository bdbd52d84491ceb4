package oracle.xdo.common.util;

/**
 * Reads the value of one <code>name="value"</code> attribute in a line of XML.
 */
public class AttributeParser
{
  private final String mText;
  private final int mPos;

  /**
   * @param pText the text
   * @param pPos the position of the attribute's name
   */
  public AttributeParser(String pText, int pPos)
  {
    mText = pText;
    mPos = pPos;
  }

  /**
   * @return the value without its quotes, or null when there is none
   */
  public String getValue()
  {
    int eq = mText.indexOf('=', mPos);
    if (eq < 0) return null;
    int start = eq + 1;
    while (start < mText.length() && Character.isWhitespace(mText.charAt(start))) start++;
    if (start >= mText.length()) return null;
    char quote = mText.charAt(start);
    if (quote != '"' && quote != '\'') return null;
    int end = mText.indexOf(quote, start + 1);
    if (end < 0) return null;
    return mText.substring(start + 1, end);
  }
}
