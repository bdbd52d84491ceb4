package oracle.xdo.common.security.https;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The response stream of an {@link HttpsURLConnection}, read from its socket.
 */
public class HttpsInputStream extends FilterInputStream
{
  public HttpsInputStream(InputStream in)
  {
    super(in);
  }
}
