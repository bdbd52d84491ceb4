package oracle.xdo.common.xml;

import java.io.IOException;
import java.net.URL;
import java.util.regex.Pattern;

import oracle.xdo.XDOException;
import oracle.xdo.common.net.URLFactory;
import oracle.xdo.template.fo.util.Uri;

/**
 * An access rule of the secure mode (see SecureEntityResolver): a URL pattern
 * in which <code>*</code> stands for any characters. A relative pattern, e.g.
 * <code>./*.xsl</code>, is taken from the current directory.
 */
public class UrlRule {

  private Pattern mPattern;

  public UrlRule(String urlPattern, String propKey) throws XDOException {
    String url;
    try {
      url = URLFactory.createURL(Uri.createURL("."), urlPattern.trim()).toExternalForm();
    } catch (IOException e) {
      throw new XDOException("Invalid URL rule " + propKey + "=" + urlPattern + ": " + e.getMessage());
    }
    StringBuilder regex = new StringBuilder();
    String[] parts = url.split("\\*", -1);
    for (int i = 0; i < parts.length; i++) {
      if (i > 0)
        regex.append(".*");
      regex.append(Pattern.quote(parts[i]));
    }
    mPattern = Pattern.compile(regex.toString());
  }

  /**
   * Returns true if the URL matches the rule's pattern.
   */
  public boolean isCovered(URL url) {
    return mPattern.matcher(url.toExternalForm()).matches();
  }
}
