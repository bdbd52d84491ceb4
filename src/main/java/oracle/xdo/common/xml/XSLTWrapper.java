package oracle.xdo.common.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Properties;

import oracle.xdo.template.fo.util.Uri;
import oracle.xml.parser.v2.XSLProcessor;

/**
 * Runs XSL transformations through one of the XSLT engines. The property
 * <code>xslt-xdoparser</code>=false selects XSLTClassic, any other value
 * XSLT10gR1. The engine gets a new XSL processor, the properties
 * (<code>xslt.*</code> parameters and parser settings), the secure mode of
 * <code>xdk-secure-io-mode</code> and a SecureEntityResolver that applies the
 * <code>xdk-secure-*-access</code> rules to what the stylesheet references.
 */
public class XSLTWrapper {

  private XDOXSLT mXSLT;

  public XSLTWrapper(Properties props) throws IOException {
    XSLProcessor processor = new XSLProcessor();
    if ("false".equalsIgnoreCase(props.getProperty("xslt-xdoparser", "true")))
      mXSLT = new XSLTClassic(processor);
    else
      mXSLT = new XSLT10gR1(processor);
    mXSLT.setConfig(props);

    boolean isSecure = "true".equalsIgnoreCase(props.getProperty("xdk-secure-io-mode", "false"));
    mXSLT.setSecure(isSecure);

    SecureEntityResolver resolver = new SecureEntityResolver(isSecure, props);
    resolver.setBaseURL(Uri.createURL("."));
    mXSLT.setEntityResolver(resolver);
  }

  /**
   * Transforms the XML with the XSL into out.
   */
  public void transform(InputStream xml, Reader xsl, OutputStream out) throws Exception {
    mXSLT.transform(xml, xsl, out);
  }

  /**
   * Returns a copy of the properties.
   */
  public static Properties copyProperties(Properties prop) {
    Properties copy = new Properties();
    copy.putAll(prop);
    return copy;
  }
}
