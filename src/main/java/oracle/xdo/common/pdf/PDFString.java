package oracle.xdo.common.pdf;

import java.util.HexFormat;

/**
 * Text of PDF string objects: the body of a literal string, with its
 * delimiters escaped, and the body of a hex string.
 */
public class PDFString
{
  private PDFString()
  {
  }

  /**
   * Escape a literal string body: backslash, parentheses and line ends get a
   * backslash, so that the body can go between "(" and ")".
   */
  public static String escape(String s)
  {
    StringBuffer sb = new StringBuffer(s.length() + 8);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '(': case ')': case '\\': sb.append('\\').append(c); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Escape the bytes of a literal string body, e.g. an encrypted one.
   */
  public static byte[] escape(byte[] b)
  {
    try
    {
      return escape(new String(b, "ISO-8859-1")).getBytes("ISO-8859-1");
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      return b;
    }
  }

  /**
   * Hex string body of the bytes, e.g. "0A1B" (no angle brackets).
   */
  public static String dump(byte[] b)
  {
    return HexFormat.of().withUpperCase().formatHex(b);
  }
}
