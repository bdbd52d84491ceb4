/*
 * Writes three files into a temporary directory and resolves them through a SecureEntityResolver
 * built from numbered allow and prohibit patterns. In secure mode only matching allowed names are
 * opened. With the secure flag off, the same properties are ignored.
 */
package oracle.xdo.common.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.xdo.template.fo.util.Uri;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

public class SecureEntityResolverTest
{
  @TempDir Path mDir;

  @Test
  public void allowsAndRefusesByTheFirstMatchingRule() throws Exception
  {
    Files.write(mDir.resolve("ok.xsl"), "ok".getBytes("UTF-8"));
    Files.write(mDir.resolve("secret.xsl"), "no".getBytes("UTF-8"));
    Files.write(mDir.resolve("data.txt"), "no".getBytes("UTF-8"));
    String base = mDir.toUri().toString();
    Properties props = new Properties();
    // secret.xsl matches this pattern and also the allow pattern below, and it is expected to be
    // refused.
    props.setProperty("xdk-secure-prohibit-access01", base + "secret*");
    props.setProperty("xdk-secure-allow-access02", base + "*.xsl");
    props.setProperty("xdk-secure-allow-access03", "./*.dtd");

    SecureEntityResolver secure = new SecureEntityResolver(true, props);
    // The none.dtd case below passes a null base, so it runs against the base URL set here.
    secure.setBaseURL(Uri.createURL("."));
    InputSource in = secure.resolveEntity(base, "ok.xsl");
    assertEquals("ok", new String(in.getByteStream().readAllBytes(), "UTF-8"));
    in.getByteStream().close();
    // A refusal surfaces as a MalformedURLException, not as a separate error type.
    assertThrows(MalformedURLException.class, () -> secure.resolveEntity(base, "secret.xsl"));
    // data.txt matches no rule at all, so secure mode refuses it.
    assertThrows(MalformedURLException.class, () -> secure.resolveEntity(base, "data.txt"));
    // ../ok.xsl points outside the temporary directory, where base + "*.xsl" no longer applies.
    assertThrows(MalformedURLException.class, () -> secure.resolveEntity(base, "../ok.xsl"));
    // a relative rule covers the current directory: allowed, then not found
    assertThrows(FileNotFoundException.class, () -> secure.resolveEntity(null, "none.dtd"));

    // With the flag false, data.txt is read although no rule allows it.
    SecureEntityResolver open = new SecureEntityResolver(false, props);
    in = open.resolveEntity(base, "data.txt");
    assertEquals("no", new String(in.getByteStream().readAllBytes(), "UTF-8"));
    in.getByteStream().close();
  }
}
