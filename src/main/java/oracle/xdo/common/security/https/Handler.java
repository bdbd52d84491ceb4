package oracle.xdo.common.security.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The protocol handler that URLFactory finds in its handler package
 * oracle.xdo.common.security: it opens an {@link HttpsURLConnection}.
 */
public class Handler extends URLStreamHandler
{
  protected URLConnection openConnection(URL url) throws IOException
  {
    return new HttpsURLConnection(new HttpsURL(url));
  }
}
