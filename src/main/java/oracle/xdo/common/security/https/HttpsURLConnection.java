/*
 * Runs an HTTP/1.0 request and reads its response over a socket that HttpsURL.createConnection
 * opens, secure or plain. connect() opens the socket and an in-memory body buffer.
 * getOutputStream() hands out that buffer so the caller can write the body first. getInputStream()
 * then sends the request line, the headers and the buffered body, reads the response header lines,
 * and returns the stream positioned at the response body. m_status moves from INITIAL through
 * CONNECTED and OUTPUTSTARTED to INPUTSTARTED, which rejects output once input has begun and makes
 * later getInputStream calls return the same stream.
 */
package oracle.xdo.common.security.https;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Socket;

import sun.net.www.MessageHeader;

public class HttpsURLConnection extends HttpURLConnection
{
  static final String version = System.getProperty("java.version");
  public static final String userAgent = 
    System.getProperty("http.agent", "Java" + version);
  static final String httpVersion = "HTTP/1.0";
  static final String acceptString = "text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2";

  private static final int INITIAL       = 0;
  private static final int CONNECTED     = 1;
  private static final int OUTPUTSTARTED = 2;
  private static final int INPUTSTARTED  = 3;
  /**
   * Starting capacity of the body buffer; ByteArrayOutputStream grows past it when needed.
   */
  private static final int OUTPUT_SIZE   = 8192;

  private HttpsURL m_url = null;
  private Socket  m_socket = null;
  private String  m_contentType = null;
  /**
   * Read timeout in milliseconds, applied in connect(); zero or a negative value leaves the
   * socket's own setting.
   */
  private int     m_soTimeout = 60000;

  private int     m_status = INITIAL;
  private ByteArrayOutputStream   m_outStr = null;
  private InputStream   m_inStr = null;

  private MessageHeader requests;   // Request headers

  protected HttpsURLConnection(HttpsURL url) 
  {
    super(url.getURL());
    m_url = url;

    requests = new MessageHeader();
  }

  public void setRequestProperty(String name, String value)
  {
    if (connected) throw new IllegalAccessError("Already connected");

    // Set-cookie values are appended so that repeated cookies are all sent; any other name
    // replaces its earlier value.
    if ("set-cookie".equalsIgnoreCase(name))
      requests.add(name, value);
    else
      requests.set(name, value);
  }

  public void setSOTimeout(int timeoutMS)
  {
    m_soTimeout = timeoutMS;
  }

  public void setContentType(String contentType)
  {
    m_contentType = contentType;
  }

  public boolean usingProxy()
  {
    return HttpsURL.useProxy();
  }

  public InputStream getInputStream() throws IOException 
  {
    // Only INITIAL connects here; from CONNECTED or OUTPUTSTARTED the socket already exists, so
    // control goes on to send the request.
    if (m_status == INITIAL) 
      connect();

    else if (m_status == INPUTSTARTED )
      return m_inStr;

    // Set before sending, so a later getOutputStream call throws instead of handing out a buffer
    // that was already sent.
    m_status = INPUTSTARTED;
  
    OutputStream out = m_socket.getOutputStream();

    String relativeUrl = m_url.getFile();

    // For example, method POST with file "/r" gives "POST /r HTTP/1.0\r\n".
    String request = getRequestMethod() + " " + 
                     relativeUrl + " " + httpVersion + "\r\n";

    out.write(request.getBytes("UTF-8"));
    printHeaders(out);
    
    // The body is whatever the caller wrote into the buffer from getOutputStream; it follows the
    // blank line that ends the headers.
    if (m_outStr.size() > 0)
    {
      out.write(m_outStr.toByteArray());
    }

    out.flush();

    m_inStr = new BufferedInputStream(
      new HttpsInputStream(m_socket.getInputStream()));

    int    bite;
    int    idx;
    String lineVal;
    StringBuffer line = new StringBuffer();

    // Reads one byte at a time and casts it to char, so header bytes are treated as single-byte
    // characters; a line ends at '\n'.
    while ((bite = m_inStr.read()) != -1)
    {
      line.append((char)bite);

      if (bite != '\n')
        continue;
      else
      {
        lineVal = line.toString();

        // Only an exact "\r\n" line ends the headers, leaving m_inStr at the first body byte.
        if (lineVal.equals("\r\n")) 
          break; // end of headers
        if (lineVal.startsWith("HTTP")) 
        {
         idx = lineVal.indexOf(" ");
         // For "HTTP/1.0 200 OK\r\n", idx is 8, the code is taken from characters 9 to 11, giving
         // 200, and the message is "OK\r\n", line ending included.
         responseCode = Integer.parseInt(lineVal.substring(idx+1, idx+4));
         responseMessage = lineVal.substring(idx+5);
        }
        // TODO: handle other headers better.
        // anything offered header, but not defined as variable.
        line.setLength(0);
      }
    }

    return m_inStr;
  }
  
  public OutputStream getOutputStream() throws IOException 
  {
    if (!getDoOutput())
      throw new ProtocolException("Cannot write to a URLConnection" +
                              " if doOutput=false - call setDoOutput(true)");

    if (m_status == INPUTSTARTED)
      throw new IOException("Can't do output once input is obtained");
    
    if (m_status == INITIAL) 
      connect();
    
    m_status = OUTPUTSTARTED;
    
    return m_outStr;
  }
  
  public void connect() throws IOException 
  {
    int port = m_url.getPort();

    if (port == -1)
      port = m_url.isSecure()? 443: 80;

    m_socket =  HttpsURL.createConnection(m_url.getHost(), port, m_url.isSecure());

    if (m_soTimeout > 0)
      m_socket.setSoTimeout(m_soTimeout);

    // A new buffer is made on every connect, so anything written before a reconnect is dropped.
    m_outStr = new ByteArrayOutputStream(OUTPUT_SIZE);

    m_status = CONNECTED;
  }

  /**
   * Closes the input stream, then the socket, and ignores errors; m_status is left unchanged.
   */
  public void disconnect() 
  {
    try { if(m_inStr != null) m_inStr.close(); } 
    catch(IOException ex) { }

    try { if(m_socket != null) m_socket.close(); } 
    catch(IOException ex) { }
  }

  private void printHeaders(OutputStream out) throws IOException 
  {
    requests.setIfNotSet("User-Agent", userAgent);

    int urlPort = m_url.getPort();

    String hostHeader = m_url.getHost();

    // Port 8443 gives "host:8443"; a missing port or port 80 gives the bare host.
    if ((urlPort != -1) && (urlPort != 80))
      hostHeader = hostHeader + ":" + String.valueOf(urlPort);

    requests.setIfNotSet("Host", hostHeader);
    requests.setIfNotSet("Accept", acceptString);
   
    // For POST, the Content-type and Content-length lines go straight to the socket ahead of the
    // MessageHeader lines. The length is the buffer size at this moment, so the body must be
    // complete before getInputStream is called.
    if (getRequestMethod().equals("POST"))
    {
      String requestContentType;

      if (m_contentType != null)
      {
        requestContentType = "Content-type: " +
                              m_contentType + "\r\n";
        out.write(requestContentType.getBytes("UTF-8"));
      }

      requestContentType = "Content-length: " +
                                     m_outStr.size() + "\r\n";

      out.write(requestContentType.getBytes("UTF-8"));

      int port = m_url.getPort();

      // With no explicit port, a secure URL gives "host:443"; this replaces any Host header set
      // earlier, including one set by the caller.
      port = (port == -1)? (m_url.isSecure()? 443: 80): port;

      String host = m_url.getHost() + ":" + port;

      // the one Host header, which print writes
      requests.set("Host", host);
    }

    // MessageHeader.print ends the headers with a blank line, so it comes last.
    requests.print(new PrintStream(new BufferedOutputStream(out)));
  }

  /**
   * Calls connect() whenever the status is anything other than CONNECTED, then returns the socket.
   */
  public Socket getSocket() throws IOException
  {
    if (m_status != CONNECTED)
      connect();

    return m_socket;
  }
}
