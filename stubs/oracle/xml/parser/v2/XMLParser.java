/*
 * Stand-in for the vendor XML parser's base class (oracle.xml.parser.v2.XMLParser),
 * which is not available here. It keeps the settings that DOMParser and
 * SAXParser hand on to the Xerces parser, and the parse entry points.
 */
package oracle.xml.parser.v2;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;

import org.apache.xerces.impl.Version;
import org.apache.xerces.impl.XMLEntityManager;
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
  protected boolean mReplaceIllegalChars = false;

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
   * Accepts a parser property. With <prefix>.parser.replaceIllegalChars true,
   * the characters that XML 1.0 does not allow are read as spaces.
   */
  public void setXMLProperty(String name, Object value) {
    if (name.endsWith(".parser.replaceIllegalChars"))
      mReplaceIllegalChars = Boolean.TRUE.equals(value);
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
      doParse(mReplaceIllegalChars ? replaceIllegalChars(src) : src);
    } catch (XMLParseException e) {
      throw e;
    } catch (SAXParseException e) {
      throw newParseException(e);
    }
  }

  /**
   * A copy of the source in which the control characters that XML 1.0 does
   * not allow read as spaces, before Xerces sees them. A byte stream is read
   * byte by byte, which holds for the encodings in which such a byte is always
   * that character; UTF-16 and UTF-32 (a zero or a byte order mark in the
   * first two bytes) pass unchanged.
   */
  private static InputSource replaceIllegalChars(InputSource src) throws IOException {
    InputSource copy = new InputSource(src.getSystemId());
    copy.setPublicId(src.getPublicId());
    copy.setEncoding(src.getEncoding());
    if (src.getCharacterStream() != null) {
      copy.setCharacterStream(new FilterReader(src.getCharacterStream()) {
        public int read() throws IOException {
          int ch = super.read();
          return isIllegal(ch) ? ' ' : ch;
        }

        public int read(char[] buf, int off, int len) throws IOException {
          int count = super.read(buf, off, len);
          for (int i = off; i < off + count; i++)
            if (isIllegal(buf[i]))
              buf[i] = ' ';
          return count;
        }
      });
      return copy;
    }
    InputStream in = src.getByteStream();
    if (in == null)
      in = new URL(XMLEntityManager.expandSystemId(src.getSystemId(), null, false)).openStream();
    in = new BufferedInputStream(in);
    in.mark(2);
    int b0 = in.read(), b1 = in.read();
    in.reset();
    if (b0 == 0 || b1 == 0 || b0 == 0xFE || b0 == 0xFF) {
      copy.setByteStream(in);
      return copy;
    }
    copy.setByteStream(new FilterInputStream(in) {
      public int read() throws IOException {
        int b = super.read();
        return isIllegal(b) ? ' ' : b;
      }

      public int read(byte[] buf, int off, int len) throws IOException {
        int count = super.read(buf, off, len);
        for (int i = off; i < off + count; i++)
          if (isIllegal(buf[i]))
            buf[i] = ' ';
        return count;
      }
    });
    return copy;
  }

  private static boolean isIllegal(int ch) {
    return ch >= 0 && ch < 0x20 && ch != '\t' && ch != '\n' && ch != '\r';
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
