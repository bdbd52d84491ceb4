package oracle.xdo.common.net;

import static org.junit.jupiter.api.Assertions.*;

import java.net.MalformedURLException;
import java.net.URL;

import org.junit.jupiter.api.Test;

public class URLFactoryTest
{
  @Test
  public void fileAndHttpURLsWithAndWithoutBase() throws Exception
  {
    URL file = URLFactory.createURL("file:/data/in/report.xml");
    assertEquals("file", file.getProtocol());
    assertEquals("/data/in/report.xml", file.getPath());
    assertEquals("file:/data/out/a.xsl", URLFactory.createURL(file, "../out/a.xsl").toString());

    URL http = URLFactory.createURL("http://localhost:8080/docs/index.html?x=1");
    assertEquals("localhost", http.getHost());
    assertEquals(8080, http.getPort());
    assertEquals("http://localhost:8080/docs/img/logo.png", URLFactory.createURL(http, "img/logo.png").toString());
    assertEquals("http://other/", URLFactory.createURL(file, "http://other/").toString());
    assertFalse(URLFactory.isInternal(http));

    assertThrows(MalformedURLException.class, () -> URLFactory.createURL("nosuchprotocol:abc"));
  }
}
