package oracle.xdo.common.font;

/**
 * The default character map: it replaces the characters that XML text cannot
 * hold (C0 controls other than tab, line feed and carriage return, and
 * U+FFFE/U+FFFF) by spaces, and leaves all others as they are.
 */
public class DefaultCharMap
{
  /**
   * @param s the text
   * @return the mapped text
   */
  public String map(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      char c = chars[i];
      if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c == '\uFFFE' || c == '\uFFFF')
        chars[i] = ' ';
    }
    return new String(chars);
  }
}
