/*
 * Stand-in for the vendor XML parser's base class (oracle.xml.parser.v2.XMLParser),
 * which is not available here. It keeps the settings that DOMParser and
 * SAXParser hand on to the Xerces parser, and the parse entry points.
 */
package oracle.xml.parser.v2;

import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;

import org.apache.xerces.impl.Version;
import org.apache.xerces.parsers.XIncludeAwareParserConfiguration;
import org.apache.xerces.xni.parser.XMLParserConfiguration;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class XMLParser {

  protected boolean mPreserveWhitespace = true;
  protected boolean mValidation = false;
  protected URL mBaseURL;
  protected DTD mDoctype;
  protected EntityResolver mEntityResolver;
  protected ErrorHandler mErrorHandler;
  protected OutputStream mErrorStream;
  protected boolean mShowWarnings = false;

  /**
   * Returns the version of the parser doing the work.
   */
  public static String getReleaseVersion() {
    return "XML parser stand-in on " + Version.getVersion();
  }

  /**
   * With false, whitespace-only text is not document content.
   */
  public void setPreserveWhitespace(boolean flag) {
    mPreserveWhitespace = flag;
  }

  public void setValidationMode(boolean flag) {
    mValidation = flag;
  }

  /**
   * Sets the base URL of the documents parsed from streams.
   */
  public void setBaseURL(URL url) {
    mBaseURL = url;
  }

  /**
   * Sets the DTD to use instead of the documents' own external DTDs,
   * which are then not read.
   */
  public void setDoctype(DTD dtd) {
    mDoctype = dtd;
  }

  public void setEntityResolver(EntityResolver resolver) {
    mEntityResolver = resolver;
  }

  public void setErrorHandler(ErrorHandler handler) {
    mErrorHandler = handler;
  }

  /**
   * Errors (and warnings, see showWarnings) go to this stream when no error
   * handler is set.
   */
  public void setErrorStream(OutputStream out) {
    mErrorStream = out;
  }

  public void showWarnings(boolean flag) {
    mShowWarnings = flag;
  }

  /**
   * Accepts a parser property. Xerces has no setting for the one the callers
   * set (replaceIllegalChars): illegal characters stay parse errors.
   */
  public void setXMLProperty(String name, Object value) {
  }

  /**
   * Parses the stream, which stays open for the caller.
   */
  public void parse(InputStream in) throws XMLParseException, SAXException, IOException {
    parse(new InputSource(new FilterInputStream(in) {
      public void close() {
      }
    }));
  }

  /**
   * Parses the reader, which stays open for the caller.
   */
  public void parse(Reader in) throws XMLParseException, SAXException, IOException {
    parse(new InputSource(new FilterReader(in) {
      public void close() {
      }
    }));
  }

  public void parse(URL url) throws XMLParseException, SAXException, IOException {
    parse(new InputSource(url.toExternalForm()));
  }

  public void parse(InputSource src) throws XMLParseException, SAXException, IOException {
    if (src.getSystemId() == null && mBaseURL != null)
      src.setSystemId(mBaseURL.toExternalForm());
    try {
      doParse(src);
    } catch (XMLParseException e) {
      throw e;
    } catch (SAXParseException e) {
      throw newParseException(e);
    }
  }

  protected abstract void doParse(InputSource src) throws SAXException, IOException;

  protected XMLParseException newParseException(SAXParseException e) {
    return new XMLParseException(e.getMessage(), e.getPublicId(), e.getSystemId(),
                                 e.getLineNumber(), e.getColumnNumber(), e);
  }

  /**
   * Xerces settings: namespaces on, validation and the reading of external
   * DTDs as set.
   */
  protected XMLParserConfiguration newConfiguration(boolean loadExternalDTD) {
    XMLParserConfiguration config = new XIncludeAwareParserConfiguration();
    config.setFeature("http://xml.org/sax/features/namespaces", true);
    config.setFeature("http://xml.org/sax/features/validation", mValidation);
    config.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                      loadExternalDTD);
    return config;
  }

  /**
   * The error handler set, else one writing to the error stream, else null.
   */
  protected ErrorHandler getEffectiveErrorHandler() {
    if (mErrorHandler != null || mErrorStream == null)
      return mErrorHandler;

    final PrintStream err = new PrintStream(mErrorStream, true);
    return new ErrorHandler() {
      public void warning(SAXParseException e) {
        if (mShowWarnings)
          err.println("Warning: " + describe(e));
      }

      public void error(SAXParseException e) {
        err.println("Error: " + describe(e));
      }

      public void fatalError(SAXParseException e) throws SAXException {
        throw e;
      }
    };
  }

  private static String describe(SAXParseException e) {
    return e.getSystemId() + ":" + e.getLineNumber() + ":" + e.getColumnNumber() +
           ": " + e.getMessage();
  }

  static boolean isWhitespace(CharSequence text) {
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (ch != ' ' && ch != '\t' && ch != '\n' && ch != '\r')
        return false;
    }
    return true;
  }
}
