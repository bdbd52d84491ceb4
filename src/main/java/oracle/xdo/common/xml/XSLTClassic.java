/*
 * Runs XSLT transformations with the XDK classic processor. Each public transform parses the XML
 * into the shared mXmlParser and parses the stylesheet with a separate parser. When secure mode is
 * on, it rejects stylesheets that bind Java extension classes, then hands both to the private
 * transform. That method rewrites ${var} references, passes stylesheet parameters, publishes
 * shared contexts under a document key and runs the processor. setXSLProcessor, setConfig and
 * setSecure must come before a transform, since the private transform discards parameters, page
 * manager and temporary file afterwards. Optional XDK features are reached through reflection, so
 * a missing one is logged or skipped.
 */
package oracle.xdo.common.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.common.util.ContextCache;
import oracle.xdo.common.util.ThreadContext;
import oracle.xdo.template.fo.util.Uri;
import oracle.xdo.template.fo.xml2xsd.DataModel;
import oracle.xdo.template.fo.xml2xsd.OptimizeXSL;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XMLParser;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Wrapper class for the Oracle XSL Processor (Classic).
 * It provides a thin layer onto the XSL processor
 * and helps decouple the transformation implementation.
 *
 */
public class XSLTClassic implements XDOXSLT {
  /**
   * Prefix of XDK Java-extension namespace URIs; checkSecureJavaExtensions compares attribute
   * values against it, and the text after it names the bound Java class.
   */
  private final static String ORA_XSLT_NAMESPACE = "http://www.oracle.com/XSL/Transform/java/";
  private final static String FAILED_SECURE_NS =
            "XSLTClassic: Failed Secure Java Extensions check.";

  // resolves every external entity and external DTD to empty content
  private final static EntityResolver EMPTY_ENTITY_RESOLVER =
    new EntityResolver() {
      // Returns an empty document for every external DTD or entity, so neither mXmlParser nor the
      // stylesheet parser fetches external content by default.
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    };


  /**
   * Set by setXSLProcessor or the one-argument constructor; transform, setSecure and
   * setErrorStream dereference it, so it must be set first.
   */
  XSLProcessor mXSLProcessor;
  /**
   * Holds the parsed source document from a public transform until the private transform reads
   * getDocument() and then resets it.
   */
  DOMParser mXmlParser;
  OutputStream mOutput;
  /**
   * mProp holds stylesheet parameters: config keys starting with "xslt." minus that prefix, plus
   * _XDOCTX. It is replaced after every transform. mConfigProp is a copy of the whole
   * configuration, published to extensions through ContextCache.
   */
  Properties mProp, mConfigProp;
  /**
   * Created only in scalable mode, then passed to both parser and processor. It is closed and
   * cleared by deleteTmpFile.
   */
  Object mPageManager = null;
  /**
   * Registered under the document key during each transform so runtime Java extensions can reach
   * it; getContextHash returns this same live table.
   */
  Hashtable mContextHash = new Hashtable(21);

  /**
   * Backing file of the page manager; deleted at the end of each transform.
   */
  private File mTmpFile;
  /**
   * When true, each public transform runs checkSecureJavaExtensions on the parsed stylesheet
   * before anything is written.
   */
  private boolean mIsSecure = false;
  /**
   * Serialized stylesheet text of the last transform, as compiled; null until a transform reaches
   * serialization.
   */
  private String mXslStr = null;

  /**
   * Defaults are whitespace preserved and illegal characters replaced; setConfig can change both.
   * The error handler keeps parse messages in the log rather than the console.
   */
  public XSLTClassic() {
    mProp = new Properties();

    mXmlParser = new DOMParser();
    mXmlParser.setPreserveWhitespace(true);
    // Called through reflection so a parser lacking setXMLProperty only logs a statement instead
    // of failing construction.
    invokeSetXMLProperty(mXmlParser, "oracle.xml.parser.replaceIllegalChars",
                         Boolean.TRUE);

    /*
      Always override XMLParser's default error handler so that it does not
      print out any XML parsing errors on STDOUT or STDERR
    */
    invokeSetErrorHandler(mXmlParser, new XSLTErrorHandler(this));
    mXmlParser.setEntityResolver(EMPTY_ENTITY_RESOLVER);

    Logger.log(this, XMLParser.getReleaseVersion(), Logger.STATEMENT);
  }

  /**
   * The argument must be an XSLProcessor, otherwise the cast in setXSLProcessor throws
   * ClassCastException.
   */
  public XSLTClassic(Object xslProcessor) {
    this();
    setXSLProcessor(xslProcessor);
  }

  /**
   * Parses a one-element DTD from an in-memory string and installs it as mXmlParser's doctype. It
   * is used only when config xml-ignore-doctype is true. Any failure is logged and the previous
   * doctype stays.
   */
  private void setDummyDoctype() {
    try {
      DTD dtd = null;
      DOMParser domParser = new DOMParser();
      StringBuffer strBuf = new StringBuffer();
      strBuf.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r");
      strBuf.append("<!ELEMENT ickang (#PCDATA)>\r");
      StringReader strReader = new StringReader(strBuf.toString());
      domParser.parseDTD(strReader, "ickang");
      dtd = domParser.getDoctype();
      strReader.close();
      mXmlParser.setDoctype(dtd);
    } catch (Exception exc) {
      Logger.log(exc);
    }
  }

  public Hashtable getContextHash() {
    return mContextHash;
  }

  public String getReleaseVersion() {
    return XMLParser.getReleaseVersion();
  }

  /**
   * Must precede transform: it fills mProp, which the next transform consumes. Example: key
   * "xslt.lang" with value "'en'" becomes stylesheet parameter lang with value 'en'. Other keys
   * only configure the parser or scalable mode. A null argument changes nothing.
   */
  public void setConfig(Properties prop) {
    if (prop == null)
      return;

    mConfigProp = XSLTWrapper.copyProperties(prop);
    Enumeration enm = prop.keys();
    while (enm.hasMoreElements()) {
      String key = (String)enm.nextElement();
      if (key.startsWith("xslt.")) {
        mProp.put(key.substring("xslt.".length()), prop.getProperty(key));
      }
      // Any value other than "true" (case-insensitive) turns whitespace preservation off.
      if (key.equals("xml-preserve-whitespace")) {
        String val = prop.getProperty(key);
        if (val.equalsIgnoreCase("true")) {
          mXmlParser.setPreserveWhitespace(true);
        } else { // "false"
          mXmlParser.setPreserveWhitespace(false);
        }
      }
    }
    
    // replace invalid characters in the document instead of failing
    boolean replaceIllegalChars = Boolean.valueOf(prop.getProperty("xdk-ignore-invalid-char","true"));
    // Re-applied on every call, so an absent xdk-ignore-invalid-char key restores the
    // constructor's default of true.
    invokeSetXMLProperty(mXmlParser, "oracle.xml.parser.replaceIllegalChars", replaceIllegalChars);

    String ignoreDocType = prop.getProperty("xml-ignore-doctype", "false");
    if ("true".equalsIgnoreCase(ignoreDocType))
      setDummyDoctype();
    // Scalable mode needs xslt-scalable set to anything other than "false", the DOMParser paging
    // fields present and system-temp-dir given; otherwise parsing builds a full in-memory DOM.
    if (!hasScalableSupport(prop)) {
      Logger.log(this, "Scalable Feature Disabled", Logger.STATEMENT);
      return;
    }
    String tmpDir = prop.getProperty("system-temp-dir");
    if (tmpDir != null) {
      File tmpFile = null;
      try {
        tmpFile =
            TmpFile.createTmpFile("cxml", ".dat", tmpDir);
      } catch (IOException ioEx) {
        Logger.log(this, ioEx, Logger.EXCEPTION);
        Logger.log(this, "Scalable Feature Disabled", Logger.STATEMENT);
        return;
      }

      try {
        // Switches the parser to partial DOM with a page manager backed by tmpFile. If a
        // reflective step fails, the error is logged but mTmpFile is still recorded, so
        // deleteTmpFile removes the file.
        invokeSetAttribute(mXmlParser,
                           getStaticField("oracle.xml.parser.v2.DOMParser",
                                          "PARTIAL_DOM"), Boolean.TRUE);
        mPageManager = createFilePageManager(tmpFile);
        invokeSetAttribute(mXmlParser,
                           getStaticField("oracle.xml.parser.v2.DOMParser",
                                          "PAGE_MANAGER"), mPageManager);
      } catch (Exception e) {
        Logger.log(this, e, Logger.EXCEPTION);
      }
      mTmpFile = tmpFile;
      Logger.log("XSLT temporary file (" +
                 mTmpFile.getAbsolutePath() + ") is set.", Logger.STATEMENT);
    }


  }

  /**
   * Both calls share one try, so if the processor call fails (for example no processor set yet),
   * the parser keeps its previous resolver. The stylesheet parser always uses the empty resolver
   * regardless.
   */
  public void setEntityResolver(EntityResolver entityResolver) {
	  try {
		  invokeSetEntityResolver(mXSLProcessor, entityResolver);
		  invokeSetEntityResolver(mXmlParser, entityResolver);
	  } catch (Exception ex) {
		  Logger.log(this, ex, Logger.EXCEPTION);
	  }
  }

  public void setXSLProcessor(Object xslt) {
    mXSLProcessor = (XSLProcessor)xslt;
  }

  /**
   * All four overloads follow the same order: parse the XML, parse the stylesheet with its own
   * parser, run the secure check (throwing XDOException before any output is written), then record
   * the output stream and delegate. Relative references resolve against the current directory URL.
   */
  public void transform(InputStream xml, InputStream xsl,
                        OutputStream out) throws Exception {
    URL baseURL = Uri.createURL(".");

    mXmlParser.setBaseURL(baseURL);
    mXmlParser.parse(xml);

    XMLDocument xslDoc = loadXslAsXMLDocument(xsl, baseURL);
    if (mIsSecure && !checkSecureJavaExtensions(xslDoc)) {
      throw new XDOException(FAILED_SECURE_NS);
    }
    mOutput = out;
    transform(xslDoc, baseURL);
  }

  public void transform(java.io.Reader xml, java.io.Reader xsl,
                        OutputStream out) throws Exception {
    URL baseURL = Uri.createURL(".");

    mXmlParser.setBaseURL(baseURL);
    mXmlParser.parse(xml);

    XMLDocument xslDoc = loadXslAsXMLDocument(xsl, baseURL);
    if (mIsSecure && !checkSecureJavaExtensions(xslDoc)) {
      throw new XDOException(FAILED_SECURE_NS);
    }
    mOutput = out;
    transform(xslDoc, baseURL);
  }

  public void transform(InputStream xml, Reader xsl,
                        OutputStream out) throws Exception {
    URL baseURL = Uri.createURL(".");

    mXmlParser.setBaseURL(baseURL);
    mXmlParser.parse(xml);

    XMLDocument xslDoc = loadXslAsXMLDocument(xsl, baseURL);
    if (mIsSecure && !checkSecureJavaExtensions(xslDoc)) {
      throw new XDOException(FAILED_SECURE_NS);
    }
    mOutput = out;
    transform(xslDoc, baseURL);
  }

  public void transform(Reader xml, InputStream xsl,
                        OutputStream out) throws Exception {
    URL baseURL = Uri.createURL(".");

    mXmlParser.setBaseURL(baseURL);
    mXmlParser.parse(xml);

    XMLDocument xslDoc = loadXslAsXMLDocument(xsl, baseURL);
    if (mIsSecure && !checkSecureJavaExtensions(xslDoc)) {
      throw new XDOException(FAILED_SECURE_NS);
    }
    mOutput = out;
    transform(xslDoc, baseURL);
  }

  /**
   * Turns on warnings and routes both processor and parser messages to err; the processor must
   * already be set.
   */
  public void setErrorStream(OutputStream err) throws Exception {
    mXSLProcessor.showWarnings(true);
    mXSLProcessor.setErrorStream(err);
    mXmlParser.showWarnings(true);
    mXmlParser.setErrorStream(err);
  }


  /**
   * Also sets the XDK secure-processing attribute on the processor, so mXSLProcessor must exist.
   * An empty name from getStaticField means the field is missing and is logged. Passing false only
   * clears mIsSecure and leaves any earlier processor attribute in place.
   */
  public void setSecure(boolean isSecure) {
    mIsSecure = isSecure;
    if (isSecure) {
      // value of XMLConstants.FEATURE_SECURE_PROCESSING, looked up by reflection
      String secureAttr =
          getStaticField("oracle.xml.parser.v2.XMLConstants",
                         "FEATURE_SECURE_PROCESSING");
      if (secureAttr != null && secureAttr.length() > 0) {
        Boolean isSecureBoolean = (isSecure ? Boolean.TRUE : Boolean.FALSE);
        try {
          invokeSetAttribute(mXSLProcessor, secureAttr, isSecureBoolean);
        } catch (Exception ex) {
          Logger.log("XSLTClassic: Failed to set secure attribute on XSLProcessor.",
                     Logger.ERROR);
        }
      } else {
        Logger.log("XSLTClassic: Failed to get secure attribute.",
                   Logger.ERROR);
      }
    }
  }

  /**
   * The page manager is closed before its backing file is deleted. A close failure is ignored so
   * deletion is still attempted, and both references are cleared either way.
   */
  private void deleteTmpFile() {
    if (mPageManager != null) {
      try {
        invokeFileManagerClose(mPageManager);
      } catch (Exception e) {
      }
      mPageManager = null;
    }
    if (mTmpFile != null) {
      if (!mTmpFile.delete())
        Logger.log("Failed to delete temporary file " +
                   mTmpFile.getAbsolutePath(), Logger.ERROR);
      mTmpFile = null;
    }
  }

  /**
   * Works on the document already parsed into mXmlParser; the caller must have set mOutput.
   */
  private void transform(XMLDocument xslDoc,
                         URL baseURL) throws XSLException, IOException {
    XMLDocument doc = (XMLDocument)mXmlParser.getDocument();
    // ContextCache: Make sure unique ID is set on this document
    String dockey = ContextCache.getUniqueID(doc);

    // If config-property is specified, optimize xsl
    if (mConfigProp != null) {
      // see if DataModel is in thread context
      DataModel dmodel =
        (DataModel)ThreadContext.contextGet("DataModel");
      // The DataModel is taken out of the thread context once used, so it optimizes only the next
      // transform on this thread. It is looked up only after setConfig received non-null
      // properties.
      if (dmodel != null) {
        ThreadContext.contextRemove("DataModel");
        OptimizeXSL oxsl = new OptimizeXSL(dmodel);
        oxsl.optimize(xslDoc);
      }
    }

    // put document key, add it to XSL params
    mProp.setProperty("_XDOCTX", "'" + dockey + "'");

    // Runs on the DOM before serialization, so the compiled stylesheet sees substituted xsl:import
    // and xsl:call-template values. mProp already contains _XDOCTX here.
    updateImportVars(this, xslDoc, mProp);

    mXSLProcessor.setBaseURL(baseURL);

    // The DOM, possibly optimized and rewritten above, is serialized to text and recompiled from
    // it; the text stays in mXslStr for getXSLString.
    StringWriter xslStrWriter = new StringWriter(32768);
    xslDoc.print(xslStrWriter); // here is your XSL as String!
    mXslStr = xslStrWriter.toString();
    xslStrWriter = null;

    StringReader xslStrReader = new StringReader(mXslStr);
    if (Logger.isDebugMode()) {
      Logger.logFile(xslStrReader, "xdo_xsltin_", ".xsl");
      // StringReader.reset returns to the start, so the compile below reads the full text after
      // the debug copy consumed it.
      xslStrReader.reset();
    }
    XSLStylesheet xslStylesheet = mXSLProcessor.newXSLStylesheet(xslStrReader);

    String key, val;
    Enumeration enm = mProp.keys();
    while (enm.hasMoreElements()) {
      key = (String)enm.nextElement();
      val = mProp.getProperty(key);
      // Every mProp entry, including _XDOCTX, becomes a stylesheet parameter after escapeApos
      // swaps conflicting outer quotes.
      xslStylesheet.setParam(key, escapeApos(val));
    }
    // The processor gets the same page manager the parser used, so paged source nodes stay
    // readable during processing.
    if (mPageManager != null) {
      try {
        invokeSetAttribute(mXSLProcessor,
                           getStaticField("oracle.xml.parser.v2.DOMParser",
                                          "PAGE_MANAGER"), mPageManager);
      } catch (Exception e) {
        Logger.log(this, e, Logger.EXCEPTION);
      }
    }
    // Contexts are registered under the document key only for the duration of processXSL, and they
    // are removed in finally even when processing fails.
    try {
      /* Cache key associated contexts into context map */

      // 1. Add contextHash for runtime JAVA extension used
      ContextCache.addContext(dockey, ContextCache.XSLT_CONTEXT, mContextHash);

      // 2. Add configProp for runtime JAVA extension used
      ContextCache.addContext(dockey, ContextCache.XSLT_XDO_CONFIG, mConfigProp);

      // 3. Add source xml document
      ContextCache.addContext(dockey, ContextCache.XSLT_XDO_DOC, doc);

      mXSLProcessor.processXSL(xslStylesheet, doc, mOutput);
    } catch (XSLException e) {
      throw e;
    } catch (IOException e) {
      throw e;
    } finally {
      ContextCache.removeContext(dockey, ContextCache.XSLT_CONTEXT);
      ContextCache.removeContext(dockey, ContextCache.XSLT_XDO_CONFIG);
      ContextCache.removeContext(dockey, ContextCache.XSLT_XDO_DOC);

      // Every transform ends by discarding the temp file, the parsed document and all stylesheet
      // parameters. setConfig must be called again for xslt.* parameters and scalable mode to
      // apply next time, while mConfigProp persists.
      deleteTmpFile();
      mXmlParser.reset();
      mProp.clear(); // do not reuse properties
      mPageManager = null;
      mProp = new Properties();
    }
  }

  /**
   * When a quoted value also contains its quote character inside, the outer quotes are switched to
   * the other kind. Example: 'a'b' has inner quote at 2 before last index 4, giving "a'b". 'abc'
   * finds its quote at the last index and is unchanged. Null and strings of two characters or
   * fewer are returned as is.
   */
  static String escapeApos(String src) {
    String result = src;

    if (src != null && src.length() > 2) {
      char quoteCh = src.charAt(0);

      if (quoteCh == '\'' || quoteCh == '"') {
        int pos = src.indexOf(quoteCh, 1);
        int lastPos = src.length() - 1;

        if (pos > 0 && pos < lastPos && src.charAt(lastPos) == quoteCh) {
          String newQuoteStr = (quoteCh == '\'') ? "\"" : "'";
          result =
              newQuoteStr + src.substring(1, lastPos) + newQuoteStr;
        }
      }
    }

    return result;
  }

  /**
   * Creates new FilePageManager instance by Java reflection.
   *
   * @param  tmpFile file backing the page manager
   * @return FilePageManager object
   * @throws ClassNotFoundException
   * @throws InstantiationException
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  private Object createFilePageManager(File tmpFile)
      throws ClassNotFoundException, InstantiationException,
             NoSuchMethodException, IllegalAccessException,
             InvocationTargetException {
    // equivalent of new FilePageManager(path, "new"), done with Java reflection
    Class cls = Class.forName("oracle.xml.parser.v2.FilePageManager");
    // Looks up the (String, String) constructor; a missing class or constructor throws to
    // setConfig, which logs it.
    Class[] partypes = new Class[2];
    partypes[0] = String.class;
    partypes[1] = String.class;
    Constructor ct = cls.getConstructor(partypes);
    Object[] arglist = new Object[2];
    arglist[0] = tmpFile.getAbsolutePath();
    arglist[1] = "new";
    return ct.newInstance(arglist);

  }

  /**
   * Invoke close of FilePageManager by Java reflection
   * @param pageManager FilePageManager prepared by createFilePageManager
   * @throws NoSuchMethodException
   * @throws InvocationTargetException
   * @throws IllegalAccessException
   */
  private void invokeFileManagerClose(Object pageManager) throws NoSuchMethodException,
                                                                 InvocationTargetException,
                                                                 IllegalAccessException {
    Class[] param = new Class[0];
    Method close = null;
    // A page manager without a public no-argument close throws NoSuchMethodException, which
    // deleteTmpFile ignores.
    close = pageManager.getClass().getMethod("close", param);
    close.invoke(pageManager);

  }

  /**
   * Invoke setXMLProperty of XMLParser by Java reflection
   * @param obj XMLParser
   * @param pName property name
   * @param val  property value
   */
  private void invokeSetXMLProperty(Object obj, String pName, Object val) {
    Class[] param =
    { String.class, Object.class };
    Method setXMLProperty = null;
    try {
      // Any failure, including a parser without this method, is logged at statement level and
      // otherwise ignored.
      setXMLProperty = obj.getClass().getMethod("setXMLProperty", param);
      setXMLProperty.invoke(obj, pName, val);

    } catch (Exception e) {
      Logger.log(this, "Error calling XMLParser.setXMLProperty(String, Object)",
                 Logger.STATEMENT);
    }
  }

  /**
   * Invoke setErrorHandler of XMLParser by Java reflection
   * @param obj XMLParser
   * @param errHandler ErrorHandler
   */
  private void invokeSetErrorHandler(Object obj, ErrorHandler errHandler) {
    Class[] param =
    { ErrorHandler.class };
    Method setErrorHandler = null;
    try {
      // Same reflective pattern: only the exception message is logged and the parser keeps its
      // default handler.
      setErrorHandler = obj.getClass().getMethod("setErrorHandler", param);
      setErrorHandler.invoke(obj, errHandler);
    } catch (Exception e) {
      Logger.log(this, e.getMessage(), Logger.STATEMENT);
    }
  }

  /**
   * Replaces each ${name} with mProp's value for name, or for "xslt." + name. Example:
   * "${dir}/a.xsl" with dir = "'/tmp'" yields "/tmp/a.xsl". Null or empty properties return the
   * input object itself.
   */
  private static String replaceVars(Object me, String originStr, Properties userVars) {
    if (originStr == null || userVars == null || userVars.size() == 0) {
      return originStr;
    }

    int length = originStr.length();
    StringBuffer strBuffer = new StringBuffer();
    // stUserVar: start of user variable
    // edUserVar: end of user variable

    int i = 0, stUserVar, edUserVar;
    boolean changed = false, hasError = false;

    while (i < length) {
      stUserVar = originStr.indexOf("${", i);
      edUserVar = originStr.indexOf("}", stUserVar + 1);

      // A missing "${" or a "${" without a later "}" ends the scan; the remaining text is appended
      // after the loop.
      if (stUserVar == -1 || edUserVar == -1)
        break;

      changed = true;

      if (stUserVar > i)
        strBuffer.append(originStr.substring(i, stUserVar));

      String userVar = originStr.substring(stUserVar + 2, edUserVar);
      Object userVarValue = userVars.get(userVar);

      if (userVarValue == null)
        userVarValue = userVars.get("xslt." + userVar);

      if (userVarValue != null) {
        // strip off ' or "
        String s = String.valueOf(userVarValue);
        // Strips one matching outer quote pair, as stored for parameter values; values of two
        // characters or fewer keep their quotes.
        if (s != null && s.length() > 2) {
          char c1 = s.charAt(0);
          char c2 = s.charAt(s.length() - 1);
          if ((c1 == '\'' || c1 == '"') && c2 == c1)
            s = s.substring(1, s.length() - 1);
        }

        strBuffer.append(s);
      } else {
        Logger.log(me, "Failed to replace ${" + userVar + "} in import URL '" +
                   originStr + "'.", Logger.ERROR);
        strBuffer.append("${" + userVar + "}");
        hasError = true; // indicates failure
      }

      i = edUserVar + 1;
    }

    // Any unresolved variable makes the whole result null. An unchanged string comes back as the
    // same object, which lets updateImportVars detect changes by reference.
    if (hasError)
      return null;
    else if (changed) {
      strBuffer.append(originStr.substring(i));
      return strBuffer.toString();
    } else
      return originStr;
  }

  /**
   * Unlike invokeSetXMLProperty, reflective failures propagate, and each caller decides whether to
   * log them.
   */
  private Object invokeSetAttribute(Object obj, String key,
                                    Object data) throws NoSuchMethodException,
                                                        InvocationTargetException,
                                                        IllegalAccessException {
    Class[] param =
    { String.class, Object.class };
    Method setAttribute = null;
    setAttribute = obj.getClass().getMethod("setAttribute", param);
    return setAttribute.invoke(obj, key, data);
  }

  /**
   * Any xslt-scalable value other than "false" enables the feature, but only if DOMParser exposes
   * both public PARTIAL_DOM and PAGE_MANAGER fields.
   */
  private boolean hasScalableSupport(Properties prop) {

    if (prop == null)
      return false;
    String enabled = prop.getProperty("xslt-scalable", "false");
    if (enabled.equalsIgnoreCase("false"))
      return false;

    try {
      //Check if these fields exist
      Class domparser = Class.forName("oracle.xml.parser.v2.DOMParser");
      Field check1 = domparser.getField("PARTIAL_DOM");
      check1 = domparser.getField("PAGE_MANAGER");
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Reads a public static String field; any failure, including a non-String value, yields an empty
   * string, which callers must check.
   */
  private String getStaticField(String cName, String fName) {
    try {
      Class cls = Class.forName(cName);
      Field field = cls.getField(fName);
      return (String)field.get(cls);

    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Uses its own parser so the source document already held by mXmlParser is not replaced. Input
   * other than InputStream or Reader returns null without parsing.
   */
  protected static XMLDocument loadXslAsXMLDocument(Object xslIn,
                                                    URL baseUrl) throws XMLParseException,
                                                                        SAXException,
                                                                        IOException {
    XMLDocument doc = null;
    DOMParser parser = new DOMParser();

    parser.setBaseURL(baseUrl);
    parser.setPreserveWhitespace(true);
    parser.setEntityResolver(EMPTY_ENTITY_RESOLVER);

    if (xslIn instanceof InputStream)
      parser.parse((InputStream)xslIn);
    else if (xslIn instanceof Reader)
      parser.parse((Reader)xslIn);
    else
      return doc;

    doc = parser.getDocument();

    return doc;
  }

  /*
   * This method examines the stylesheet for certain elements (currently
   * xsl:import and xsl:call-template) and if the specified attributes contain
   * '${variable}', evaluates them to the corresponding runtime properties and
   * substitutes with it.  If any error occurs (including missing properties),
   * the method logs the available properties.
   */

  protected static void updateImportVars(Object me, Document xslDoc,
                                         Properties props) {
    // Pairs of XSLT element local name and the attribute whose ${var} references are substituted.
    String[][] listOfChanges =
    { { "import", "href" }, { "call-template", "name" } };
    boolean hasError = false;

    for (int i = 0; i < listOfChanges.length; i++) {
      String elmName = listOfChanges[i][0];
      String attrName = listOfChanges[i][1];

      // Matched by the XSLT namespace URI, so any prefix bound to it counts and same-named
      // elements in other namespaces are ignored.
      NodeList nodelist = xslDoc.getElementsByTagNameNS("http://www.w3.org/1999/XSL/Transform", elmName);
      int nlLng = nodelist.getLength();

      for (int nlIdx = 0; nlIdx < nlLng; nlIdx++) {
        Node node = nodelist.item(nlIdx);
        if (node instanceof Element) {
          Element elm = (Element)node;

          // An absent attribute yields an empty string, which replaceVars returns unchanged, so
          // nothing is rewritten.
          String selectValue = elm.getAttribute(attrName);
          String newSelectVal = replaceVars(me, selectValue, props);

          // Reference comparison relies on replaceVars returning the original object when nothing
          // changed; a failed substitution leaves the attribute untouched.
          if (newSelectVal == null) {
            hasError = true;
          } else if (newSelectVal != selectValue) {
            // remove and reset instead of just overriding
            elm.removeAttribute(attrName);
            elm.setAttribute(attrName, newSelectVal);
            Logger.log(me, "Updated: xsl:" + elmName + " " + attrName + "='" +
                       newSelectVal + "'", Logger.STATEMENT);
          }
        }
      }
    }

    // All property names and values are logged once, after every element has been processed, to
    // help find the missing variable.
    if (hasError) {
      StringBuilder sb = new StringBuilder(256);
      Enumeration e = props.propertyNames();
      while (e.hasMoreElements()) {
        String pname = (String)e.nextElement();
        String pvalue = props.getProperty(pname);
        sb.append(" {").append(pname).append("=").append(pvalue).append("}");
      }
      Logger.log(me, "XSLTClassic.updateImportVars: props=" + sb.toString() +
                 ".", Logger.ERROR);
    }
  }

  /**
   * Fails on the first attribute of any element whose value starts with the extension prefix
   * followed by a class other than oracle.xdo.template.rtf.XSLTFunctions. Example: a value ending
   * java/java.io.File fails, while the bare prefix passes because nothing follows it after trim.
   * All attribute values are compared, not only namespace declarations.
   */
  static boolean checkSecureJavaExtensions(Document doc) {
    // a namespace may be declared on any element, not only the root
    NodeList elms = doc.getElementsByTagName("*");
    for (int e = 0; e < elms.getLength(); e++) {
      NamedNodeMap nnm = elms.item(e).getAttributes();
      int len = nnm.getLength();

      Attr attr = null;
      for (int i = 0; i < len; i++) {
        attr = (Attr)nnm.item(i);
        String val = attr.getValue();
        if (val != null && val.startsWith(ORA_XSLT_NAMESPACE)) {
          String s = val.substring(ORA_XSLT_NAMESPACE.length()).trim();
          if (s.length() > 0 &&
              !"oracle.xdo.template.rtf.XSLTFunctions".equals(s)) {
            // quit with error
            Logger.log("Namespace '" + val + "' failed Secure Java Extensions check.",
                       Logger.ERROR);

            return false;
          }
          // continue to the next namespace ...
        }
      }
    }
    return true;
  }

  /**
   * Reflective failures, including a null target, propagate to setEntityResolver.
   */
  private void invokeSetEntityResolver(Object obj, EntityResolver entityResolver) throws Exception {
	  Class[] param = { org.xml.sax.EntityResolver.class };
	  Method setEntityResolver = null;
	  setEntityResolver = obj.getClass().getMethod("setEntityResolver", param);
	  setEntityResolver.invoke(obj, entityResolver);
  }

  /**
   * Maps SAX severities to log levels: error to ERROR, fatal error to UNEXPECTED, warning to
   * STATEMENT. It never throws from a callback.
   */
  protected static class XSLTErrorHandler implements ErrorHandler {
    Object mOwner;

    public XSLTErrorHandler(Object owner) {
      mOwner = owner;
    }

    public void error(SAXParseException e) {
      Logger.log(mOwner, e.getMessage(), Logger.ERROR);
    }

    public void fatalError(SAXParseException e) {
      Logger.log(mOwner, e.getMessage(), Logger.UNEXPECTED);
    }

    public void warning(SAXParseException e) {
      Logger.log(mOwner, e.getMessage(), Logger.STATEMENT);
    }

  }

  public String getXSLString() {
    // Returns the stylesheet as compiled by the last transform, after optimization and ${var}
    // substitution.
    return mXslStr;
  }

}
