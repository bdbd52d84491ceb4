package oracle.xdo.template.pdf.scalable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for PDF objects kept as text ("N G obj ... endobj").
 * Values are handled as the text they are written in.
 */
public class PDFObjectUtil
{
  private static final Pattern HEADER = Pattern.compile("\\s*\\d+\\s+\\d+\\s+obj");

  private PDFObjectUtil() {}

  /**
   * Returns the index just after the "N G obj" header, or 0 when the text has none.
   */
  public static int getBodyIndex(String pText)
  {
    Matcher m = HEADER.matcher(pText);
    return m.lookingAt() ? m.end() : 0;
  }

  /**
   * Returns the index just after the value that starts at pStart
   * (white space before it is skipped). A reference "N G R" is one value.
   */
  public static int skipValue(String pText, int pStart)
  {
    int i = skipSpace(pText, pStart);
    char c = pText.charAt(i);
    if (c == '[' || pText.startsWith("<<", i))
    {
      String close = (c == '[') ? "]" : ">>";
      i = skipSpace(pText, i + close.length());
      while (!pText.startsWith(close, i))
        i = skipSpace(pText, skipValue(pText, i));
      return i + close.length();
    }
    if (c == '<')
      return pText.indexOf('>', i) + 1;
    if (c == '(')
    {
      for (int depth = 0; ; i++)
      {
        c = pText.charAt(i);
        if (c == '\\') i++;
        else if (c == '(') depth++;
        else if (c == ')' && --depth == 0) return i + 1;
      }
    }
    int end = i + 1;
    while (end < pText.length() && !isDelimiter(pText.charAt(end))) end++;
    if (Character.isDigit(c))
    {
      // "N G R" reference
      int gen = skipSpace(pText, end), genEnd = gen;
      while (genEnd < pText.length() && Character.isDigit(pText.charAt(genEnd))) genEnd++;
      int r = skipSpace(pText, genEnd);
      if (genEnd > gen && r < pText.length() && pText.charAt(r) == 'R'
          && (r + 1 == pText.length() || isDelimiter(pText.charAt(r + 1))))
        return r + 1;
    }
    return end;
  }

  /**
   * Parses a dictionary into a Hashtable of "/Key" to value text.
   * @param pText dictionary text, also with an "N G obj" header
   * @return the dictionary, or null if the text is not a dictionary
   */
  public static Hashtable parseDictionary(String pText)
  {
    if (pText == null)
      return null;
    int i = skipSpace(pText, getBodyIndex(pText));
    if (!pText.startsWith("<<", i))
      return null;
    Hashtable dict = new Hashtable();
    i = skipSpace(pText, i + 2);
    while (!pText.startsWith(">>", i))
    {
      int keyEnd = skipValue(pText, i);
      int valueStart = skipSpace(pText, keyEnd);
      int valueEnd = skipValue(pText, valueStart);
      dict.put(pText.substring(i, keyEnd), pText.substring(valueStart, valueEnd));
      i = skipSpace(pText, valueEnd);
    }
    return dict;
  }

  /**
   * Writes a dictionary of "/Key" to value text.
   */
  public static String makeDictionary(Hashtable pDict)
  {
    StringBuffer buf = new StringBuffer("<<");
    Enumeration keys = pDict.keys();
    while (keys.hasMoreElements())
    {
      Object key = keys.nextElement();
      buf.append(' ').append(key).append(' ').append(pDict.get(key));
    }
    return buf.append(" >>").toString();
  }

  /**
   * Returns the values of an array text "[...]".
   */
  public static Vector getArrayItems(String pArray)
  {
    Vector items = new Vector();
    int i = skipSpace(pArray, pArray.indexOf('[') + 1);
    while (pArray.charAt(i) != ']')
    {
      int end = skipValue(pArray, i);
      items.addElement(pArray.substring(i, end));
      i = skipSpace(pArray, end);
    }
    return items;
  }

  /**
   * Returns the object number of a reference "N G R".
   */
  public static int getObjectNumber(String pRef)
  {
    return Integer.parseInt(new StringTokenizer(pRef).nextToken());
  }

  private static int skipSpace(String pText, int i)
  {
    while (i < pText.length() && pText.charAt(i) <= ' ') i++;
    return i;
  }

  private static boolean isDelimiter(char c)
  {
    return c <= ' ' || "()<>[]{}/%".indexOf(c) != -1;
  }
}
