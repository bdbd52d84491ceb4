/*
 * Stand-in for the vendor XSLT processor (oracle.xml.parser.v2.XSLProcessor),
 * which is not available here. The JDK's TrAX transformer factory compiles and
 * runs the stylesheets; an entity resolver set here resolves their imports,
 * includes and document() calls, with the base URL as its first argument.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XSLProcessor {

  // JDK feature that keeps extension functions callable in secure processing
  private static final String ENABLE_EXTENSION_FUNCTIONS =
    "http://www.oracle.com/xml/jaxp/properties/enableExtensionFunctions";

  private final TransformerFactory mFactory = TransformerFactory.newDefaultInstance();
  private URL mBaseURL;
  private OutputStream mErrorStream;
  private boolean mShowWarnings = false;

  public XSLProcessor() {
  }

  /**
   * Sets the URL that the stylesheets' relative references are resolved against.
   */
  public void setBaseURL(URL url) {
    mBaseURL = url;
  }

  public void showWarnings(boolean flag) {
    mShowWarnings = flag;
  }

  /**
   * Errors (and warnings, see showWarnings) go to this stream.
   */
  public void setErrorStream(OutputStream out) {
    mErrorStream = out;
    final PrintStream err = new PrintStream(out, true);
    mFactory.setErrorListener(new ErrorListener() {
      public void warning(TransformerException e) {
        if (mShowWarnings)
          err.println("Warning: " + e.getMessageAndLocation());
      }

      public void error(TransformerException e) {
        err.println("Error: " + e.getMessageAndLocation());
      }

      public void fatalError(TransformerException e) throws TransformerException {
        throw e;
      }
    });
  }

  public void setEntityResolver(final EntityResolver resolver) {
    mFactory.setURIResolver(new URIResolver() {
      public Source resolve(String href, String base) throws TransformerException {
        try {
          InputSource in = resolver.resolveEntity(base, href);
          if (in == null)
            return null;
          StreamSource src = in.getCharacterStream() != null
                             ? new StreamSource(in.getCharacterStream())
                             : new StreamSource(in.getByteStream());
          String systemId = in.getSystemId() != null ? in.getSystemId() : href;
          try {
            systemId = new URL(base != null ? new URL(base) : mBaseURL, systemId).toExternalForm();
          } catch (MalformedURLException e) {
            // not resolvable here: keep it as given
          }
          src.setSystemId(systemId);
          return src;
        } catch (SAXException e) {
          throw new TransformerException(e);
        } catch (IOException e) {
          throw new TransformerException(e);
        }
      }
    });
  }

  /**
   * Sets an attribute of the processor. The secure-processing attribute
   * (XMLConstants.FEATURE_SECURE_PROCESSING) leaves extension functions
   * callable: the callers check their namespaces themselves.
   */
  public void setAttribute(String name, Object value) throws XSLException {
    try {
      if (XMLConstants.FEATURE_SECURE_PROCESSING.equals(name)) {
        mFactory.setFeature(name, Boolean.TRUE.equals(value));
        mFactory.setFeature(ENABLE_EXTENSION_FUNCTIONS, true);
      } else {
        mFactory.setAttribute(name, value);
      }
    } catch (TransformerConfigurationException e) {
      throw new XSLException(e);
    }
  }

  public XSLStylesheet newXSLStylesheet(Reader in) throws XSLException {
    return newXSLStylesheet(new StreamSource(in));
  }

  public XSLStylesheet newXSLStylesheet(InputStream in) throws XSLException {
    return newXSLStylesheet(new StreamSource(in));
  }

  public XSLStylesheet newXSLStylesheet(XMLDocument doc) throws XSLException {
    return newXSLStylesheet(new DOMSource(doc));
  }

  private XSLStylesheet newXSLStylesheet(Source src) throws XSLException {
    if (mBaseURL != null)
      src.setSystemId(mBaseURL.toExternalForm());
    try {
      return new XSLStylesheet(mFactory.newTemplates(src));
    } catch (TransformerConfigurationException e) {
      throw new XSLException(e);
    }
  }

  /**
   * Transforms the document with the stylesheet into out.
   */
  public void processXSL(XSLStylesheet xsl, XMLDocument doc, OutputStream out)
    throws XSLException, IOException {
    try {
      Transformer transformer = xsl.newTransformer();
      if (mFactory.getURIResolver() != null)
        transformer.setURIResolver(mFactory.getURIResolver());
      if (mErrorStream != null)
        transformer.setErrorListener(mFactory.getErrorListener());
      transformer.transform(new DOMSource(doc, doc.getDocumentURI()), new StreamResult(out));
    } catch (TransformerException e) {
      throw new XSLException(e);
    }
  }
}
