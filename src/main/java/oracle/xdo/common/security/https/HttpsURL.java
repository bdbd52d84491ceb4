package oracle.xdo.common.security.https;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

/**
 * The URL of an {@link HttpsURLConnection}: its host, port and file, and
 * the socket to reach it, through SSL for https.
 */
public class HttpsURL
{
  private URL m_url;

  public HttpsURL(URL url)
  {
    m_url = url;
  }

  public URL getURL()
  {
    return m_url;
  }

  public String getHost()
  {
    return m_url.getHost();
  }

  public int getPort()
  {
    return m_url.getPort();
  }

  /**
   * @return the path and query of the URL, "/" when it has none
   */
  public String getFile()
  {
    String file = m_url.getFile();
    return (file == null || file.length() == 0) ? "/" : file;
  }

  public boolean isSecure()
  {
    return "https".equalsIgnoreCase(m_url.getProtocol());
  }

  /**
   * The connection goes straight to the host, never through a proxy.
   */
  public static boolean useProxy()
  {
    return false;
  }

  public static Socket createConnection(String host, int port, boolean secure)
    throws IOException
  {
    if (secure)
      return SSLSocketFactory.getDefault().createSocket(host, port);
    return new Socket(host, port);
  }
}
