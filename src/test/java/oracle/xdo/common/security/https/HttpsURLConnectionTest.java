/*
 * Starts a local HTTP server on a free port and opens URLs through this package's Handler. The
 * connection returned must be an HttpsURLConnection that sends the path and query, one Host header
 * with the port, the class's user agent, and for POST the content type and body. Each server
 * handler records what it saw into an array, which the test checks after the response.
 */
package oracle.xdo.common.security.https;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

public class HttpsURLConnectionTest
{
  @Test
  public void handlerOpensAConnectionThatReadsAPage() throws Exception
  {
    // Port 0 picks a free port, which is read back after start.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Written by the server's handler thread and read only after the response has arrived.
    String[] seen = new String[3];
    server.createContext("/", ex -> {
      seen[0] = ex.getRequestMethod() + " " + ex.getRequestURI();
      seen[1] = ex.getRequestHeaders().getFirst("Host");
      seen[2] = ex.getRequestHeaders().getFirst("User-Agent");
      byte[] page = "<html>hello page</html>".getBytes(StandardCharsets.UTF_8);
      // The length is declared up front, so exactly page.length bytes must follow.
      ex.sendResponseHeaders(200, page.length);
      try (OutputStream os = ex.getResponseBody()) { os.write(page); }
    });
    server.start();
    try {
      int port = server.getAddress().getPort();
      // Passing the Handler makes this URL open its connection through it, even though the scheme
      // is plain http.
      URL url = new URL(null, "http://127.0.0.1:" + port + "/docs/page.html?id=7", new Handler());
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      assertTrue(conn instanceof HttpsURLConnection);
      try (InputStream is = conn.getInputStream()) {
        assertEquals("<html>hello page</html>", new String(is.readAllBytes(), StandardCharsets.UTF_8));
      }
      assertEquals(200, conn.getResponseCode());
      assertEquals("GET /docs/page.html?id=7", seen[0]);
      assertEquals("127.0.0.1:" + port, seen[1]);
      assertEquals(HttpsURLConnection.userAgent, seen[2]);
      conn.disconnect();
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void postSendsItsBodyWithOneHostHeader() throws Exception
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    String[] seen = new String[3];
    server.createContext("/", ex -> {
      // The whole list of Host values is kept, so a duplicated header would show as two entries
      // inside the brackets.
      seen[0] = String.valueOf(ex.getRequestHeaders().get("Host"));
      seen[1] = ex.getRequestHeaders().getFirst("Content-type");
      seen[2] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      // -1 sends the status with no response body.
      ex.sendResponseHeaders(200, -1);
      ex.close();
    });
    server.start();
    try {
      int port = server.getAddress().getPort();
      URL url = new URL(null, "http://127.0.0.1:" + port + "/form", new Handler());
      HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setContentType("text/plain");
      conn.getOutputStream().write("a=1".getBytes(StandardCharsets.UTF_8));
      conn.getInputStream().close();
      assertEquals(200, conn.getResponseCode());
      // Exactly one Host value, including the port.
      assertEquals("[127.0.0.1:" + port + "]", seen[0]);
      assertEquals("text/plain", seen[1]);
      assertEquals("a=1", seen[2]);
      conn.disconnect();
    } finally {
      server.stop(0);
    }
  }
}
