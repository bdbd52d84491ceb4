package oracle.xdo.template.fo.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helper.
 */
public class Uri {

  /**
   * Creates a URL from a URL string or from a file path; "." is the current
   * directory.
   */
  public static URL createURL(String uri) throws IOException {
    try {
      return new URL(uri);
    } catch (MalformedURLException e) {
      return new File(uri).getCanonicalFile().toURI().toURL();
    }
  }
}
