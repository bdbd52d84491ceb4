package oracle.xdo.common.xml.flatten;

import java.io.File;

/**
 * Name and text helpers for flattening XML into rows.
 */
public class Utils
{
  private Utils() {}

  /**
   * @return "{nsUri}localName", or the local name when there is no namespace
   */
  public static String getQualifiedName(String nsUri, String localName)
  {
    if (nsUri == null || nsUri.length() == 0) return localName;
    return "{" + nsUri + "}" + localName;
  }

  /**
   * @param path a file path
   * @param stripDir whether the directory is dropped too
   * @return the path without the extension of its file name
   */
  public static String getBasename(String path, boolean stripDir)
  {
    int sep = path.lastIndexOf(File.separatorChar);
    if (File.separatorChar != '/') sep = Math.max(sep, path.lastIndexOf('/'));
    int dot = path.lastIndexOf('.');
    String base = dot > sep ? path.substring(0, dot) : path;
    return stripDir ? base.substring(sep + 1) : base;
  }

  /**
   * @return the value as a CSV cell, in the quote character when it holds a comma, a
   *         quote or a line break
   */
  public static String cvsColumnValue(String value, char quote)
  {
    return quoteCell(value, ',', quote);
  }

  /**
   * @return the value as a cell of a file with the given delimiter, in double
   *         quotes when it holds the delimiter, a quote or a line break
   */
  public static String cvsColumnValue2(String value, char delimiter)
  {
    return quoteCell(value, delimiter, '"');
  }

  private static String quoteCell(String value, char delimiter, char quote)
  {
    if (value == null) return "";
    if (value.indexOf(delimiter) < 0 && value.indexOf(quote) < 0
        && value.indexOf('\n') < 0 && value.indexOf('\r') < 0)
      return value;
    String q = String.valueOf(quote);
    return q + value.replace(q, q + q) + q;
  }

  /**
   * @return the text with &amp;, &lt;, &gt;, " and ' escaped, or "" for null
   */
  public static String escapeXML(String text)
  {
    if (text == null) return "";
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
