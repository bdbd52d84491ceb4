package oracle.xdo.common.xml;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;

import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <p>
 * This class provides the common interface for different PARSER.
 * This class is aimed to provide a stable and suprotable layer for XDK XML PARSER
 * migration in future.
 */
public class XDOSAXParser {

  // candidate parser classes, tried in order from the start index
  private static final String[]  sSAXPClasses               = {
    "oracle.xdo11g.parser.v2.SAXParser", "oracle.xdo.parser.v2.SAXParser",
    "oracle.xml.parser.v2.SAXParser",};
  private Properties             mProp;
  private Object                 mSaxParser;
  private String                 mPackagePrefix;

  private Boolean                mReplaceIllegalChars = Boolean.TRUE;
  private boolean                mErrHandlerSet       = false;

  /**
   * Constructor for XDOSAXParser
   *
   */
  public XDOSAXParser(Properties props) {
    mProp = props;
    
    String xdoparser = "true";
    if (props != null) {
      xdoparser = props.getProperty("xslt-xdoparser", "true");
      mReplaceIllegalChars = Boolean.valueOf(props.getProperty("xdk-ignore-invalid-char", "true"));
    }
    
    createSAXParser(xdoparser);
    
    invokeSetXMLProperty(mSaxParser, mPackagePrefix + "parser.replaceIllegalChars", mReplaceIllegalChars);
  }

  private void createSAXParser(String xdoparser) {
    int i = 0;
    int length = sSAXPClasses.length;
    if ("false".equalsIgnoreCase(xdoparser)) {
      i = 2;
    } else if ("10g".equalsIgnoreCase(xdoparser)) {
      i = 1;
    }

    // use the first parser class which can be instantiated
    for (; mSaxParser == null && i < length; i++) {
      try {
        mSaxParser = Class.forName(sSAXPClasses[i]).newInstance();
      } catch (Exception e) {
        // nothing
      }
    }

    String cname = mSaxParser.getClass().getName();
    int dpos = cname.indexOf('.');
    dpos = cname.indexOf('.', dpos + 1);
    mPackagePrefix = cname.substring(0, dpos + 1);
  }

  /**
   * Passthru to the parser's method with same signature, except Object as argument.
   */
  public void setValidationMode(boolean mode) {
    invokeSetValidationMode(mSaxParser, mode);
  }

  /**
   * Passthru to the parser's method with same signature, except Object as argument.
   */
  public void setPreserveWhitespace(boolean preservewp) {
    invokeSetPreserveWhitespace(mSaxParser, preservewp);
  }

  /**
   * Sets the SAX document handler.
   *
   * @param docHandler A SAX version 1 org.xml.sax.DocumentHandler instance. Use of
   *          DocumentHandler, which in many cases is simpler than using
   *          org.xml.sax.ContentHandler, is generally discouraged.
   */
  public void setDocumentHandler(DocumentHandler docHandler) {
    invokeSetDocumentHandler(mSaxParser, docHandler);
  }

  /**
   * Sets the SAX content handler.
   *
   * @param contentHandler A SAX version 2 org.xml.sax.ContentHandler instance.
   */
  public void setContentHandler(ContentHandler contentHandler) {
    invokeSetContentHandler(mSaxParser, contentHandler);
  }

  /**
   * Registers SAX2 error handler in effect. The error handler specified overrides the
   * default error handler.
   *
   * @param errHandler An instance of org.xml.sax.ErrorHandler.
   */
  public void setErrorHandler(ErrorHandler errHandler) {
    if (errHandler != null) {
      mErrHandlerSet = true;
    }
    invokeSetErrorHandler(mSaxParser, errHandler);
  }

  /**
   * This is the XDOSAXParser parse method.
   *
   * @param inSource input XML source
   */
  public void parse(InputSource inSource) throws SAXParseException, SAXException, IOException,
      XDOException {
    // install the default error handler when illegal characters should be replaced
    // and no error handler was set
    if (mReplaceIllegalChars && !mErrHandlerSet) {
      setErrorHandler(new XSLTClassic.XSLTErrorHandler(this));
    }

    invokeParse(mSaxParser, inSource);
  }

  // ========== private Methods ============

  private void invokeSetXMLProperty(Object obj, String pName, Boolean val) {
    Class[] param = {String.class, Object.class};
    Method setXMLProperty = null;

    try {
      setXMLProperty = obj.getClass().getMethod("setXMLProperty", param);
      setXMLProperty.invoke(obj, pName, val);
    } catch (Exception e) {
      Logger.log(this, "Error calling SAXParser.setXMLProperty(String, Object)",
                 Logger.STATEMENT);
    }
  }

  private void invokeSetErrorHandler(Object obj, ErrorHandler errHandler) {
    Class[] param = {ErrorHandler.class};
    Method setErrorHandler = null;

    try {
      setErrorHandler = obj.getClass().getMethod("setErrorHandler", param);
      setErrorHandler.invoke(obj, errHandler);
    } catch (Exception e) {
      Logger.log(this, e.getMessage(), Logger.STATEMENT);
    }
  }

  private void invokeParse(Object obj, InputSource inSrc) throws SAXParseException, SAXException,
      IOException, XDOException {
    Class[] param = {InputSource.class};
    Method parse = null;

    try {
      parse = obj.getClass().getMethod("parse", param);
      parse.invoke(obj, inSrc);
    } catch (SecurityException e) {
      throw new XDOException(e);
    } catch (NoSuchMethodException e) {
      throw new XDOException(e);
    } catch (IllegalArgumentException e) {
      throw new XDOException(e);
    } catch (IllegalAccessException e) {
      throw new XDOException(e);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause == null) {
        throw new XDOException(e);
      } else if (cause instanceof SAXParseException) {
        throw (SAXParseException) cause;
      } else if (cause instanceof SAXException) {
        throw (SAXException) cause;
      } else if (cause instanceof XDOException) {
        throw (XDOException) cause;
      } else if (cause instanceof IOException) {
        throw (IOException)cause;
      } else if (cause instanceof RuntimeException) {
        throw (RuntimeException)cause;
      } else {
        throw new XDOException(cause);
      }
    }
  }

  private void invokeSetValidationMode(Object obj, Boolean val) {
    Class[] param = {boolean.class};
    Method setValidationMode = null;

    try {
      setValidationMode = obj.getClass().getMethod("setValidationMode", param);
      setValidationMode.invoke(obj, val);
    } catch (Exception e) {
      Logger.log(this, "Error calling SAXParser.setValidationMode(Boolean)",
                 Logger.STATEMENT);
    }
  }

  private void invokeSetContentHandler(Object obj, ContentHandler contentHandler) {
    Class[] param = {ContentHandler.class};
    Method setContentHandler = null;

    try {
      setContentHandler = obj.getClass().getMethod("setContentHandler", param);
      setContentHandler.invoke(obj, contentHandler);
    } catch (Exception e) {
      Logger.log(this, "Error calling SAXParser.setContentHandler(ContentHandler)",
                 Logger.STATEMENT);
    }
  }

  private void invokeSetDocumentHandler(Object obj, DocumentHandler docHandler) {
    Class[] param = {DocumentHandler.class};
    Method setDocumentHandler = null;

    try {
      setDocumentHandler = obj.getClass().getMethod("setDocumentHandler", param);
      setDocumentHandler.invoke(obj, docHandler);
    } catch (Exception e) {
      Logger.log(this, "Error calling SAXParser.setDocumentHandler(DocumentHandler)",
                 Logger.STATEMENT);
    }
  }

  private void invokeSetPreserveWhitespace(Object obj, Boolean val) {
    Class[] param = {boolean.class};
    Method setPreserveWhitespace = null;

    try {
      setPreserveWhitespace = obj.getClass().getMethod("setPreserveWhitespace", param);
      setPreserveWhitespace.invoke(obj, val);
    } catch (Exception e) {
      Logger.log(this, "Error calling SAXParser.setPreserveWhitespace(boolean)",
                 Logger.STATEMENT);
    }
  }
}

// ================= end of XDOSAXParser.java =================
