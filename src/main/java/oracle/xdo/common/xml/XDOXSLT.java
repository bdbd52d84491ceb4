package oracle.xdo.common.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Properties;

import org.xml.sax.EntityResolver;

/**
 * Common interface of the XSLT engines (XSLTClassic, XSLT10gR1): set the XSL
 * processor first, then the configuration, secure mode and entity resolver,
 * then transform.
 */
public interface XDOXSLT {

  public Hashtable getContextHash();

  public String getReleaseVersion();

  /**
   * Sets the configuration: "xslt."-prefixed properties become XSL parameters.
   */
  public void setConfig(Properties prop);

  public void setEntityResolver(EntityResolver entityResolver);

  public void setXSLProcessor(Object xslt);

  public void transform(InputStream xml, InputStream xsl, OutputStream out) throws Exception;

  public void transform(Reader xml, Reader xsl, OutputStream out) throws Exception;

  public void transform(InputStream xml, Reader xsl, OutputStream out) throws Exception;

  public void transform(Reader xml, InputStream xsl, OutputStream out) throws Exception;

  public void setErrorStream(OutputStream err) throws Exception;

  public void setSecure(boolean isSecure);

  /**
   * Returns the XSL of the last transformation as a string.
   */
  public String getXSLString();
}
