/*
 * Wraps an XSLT processor and DOM parser from a library that is reached only through reflection.
 * All class and method lookups use a package prefix taken from the processor object's class name.
 * setXSLProcessor must come first, since it derives that prefix and runs init, which builds the
 * parser and the parameter table. setConfig then turns configuration keys into stylesheet
 * parameters and parser settings, and can enable a file-backed partial DOM. Each transform parses
 * the XML into the shared parser and the XSL into a separate DOM, then compiles and runs the
 * stylesheet; afterwards the parser, parameters, page manager and temporary file are reset.
 */
package oracle.xdo.common.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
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

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

/**
 * An wrapper class for Oracle 10gR1 XSLT library.
 * Note that users do not need to use this class directly.
 * <p/>
 */
public class XSLT10gR1
  implements XDOXSLT
{
  /**
   * Thrown by every transform overload when secure mode is on and XSLTClassic rejects the
   * stylesheet's extensions.
   */
  private final static String FAILED_SECURE_NS =
    "XSLT10gR1: Failed Secure Java Extensions check.";

  /**
   * The caller's processor object; its runtime class name decides mPackagePrefix and is the target
   * of every processor call.
   */
  Object mXSLProcessor;
  /**
   * Parser reused for every XML input; the private transform reads its document and resets it in
   * the finally block.
   */
  Object mXmlParser;
  /**
   * Output for the current transform, assigned by each public overload just before the private
   * transform runs.
   */
  OutputStream mOutput;
  /**
   * Stylesheet parameters, each passed to setParam. This table is replaced by an empty one after
   * every transform, so parameters from setConfig apply only to the next transform.
   */
  Properties mProp;
  /**
   * Copy of the whole configuration; non-null enables DataModel optimizing and is published in
   * ContextCache during processing.
   */
  Properties mConfigProp;
  /**
   * Non-null only after setConfig enabled scalable support with a temp directory; closed by
   * deleteTmpFile and nulled after each transform.
   */
  Object mPageManager = null;
  /**
   * The live table (not a copy) is registered in ContextCache under the document key during
   * processing, and this class never clears it.
   */
  Hashtable mContextHash = new Hashtable(21);
  /**
   * Backing file for the page manager; deleteTmpFile removes it after the next transform.
   */
  private File mTmpFile;
  private boolean mIsSecure = false;
  /**
   * Ends with a dot, for example "oracle.xml.", so that appending "parser.v2.DOMParser" yields a
   * full class name.
   */
  private String mPackagePrefix;
  /**
   * UTF-8 text of the stylesheet as last compiled, or null when serializing it failed.
   */
  private String mXslStr = null;

  /**
   * Constructs a new instance.
   */
  public XSLT10gR1 ()
  {
  }

  /**
   * Creates mProp first, so the table exists even if reflection then fails and leaves mXmlParser
   * null; later failures are only logged.
   */
  private void init()
  {
    mProp  = new Properties();
    try
    {
      mXmlParser = Class.forName(mPackagePrefix + "parser.v2.DOMParser").newInstance();
      invokeSetPreserveWhitespace(mXmlParser, Boolean.TRUE);
      invokeSetXMLProperty(mXmlParser, mPackagePrefix + "parser.replaceIllegalChars", Boolean.TRUE);
      invokeSetErrorHandler(mXmlParser, new XSLTClassic.XSLTErrorHandler(this));
      // Until setEntityResolver replaces it, every external entity referenced by the XML input
      // resolves to empty content.
      invokeSetEntityResolver(mXmlParser, createEmptyEntityResolver());
      Logger.log(this, invokeGetReleaseVersion(), Logger.STATEMENT);
    }
    catch (Exception e)
    {
      Logger.log(this, e, Logger.EXCEPTION);
    }
  }

  /**
   * Same as the no-arg constructor followed by setXSLProcessor, so the instance is ready for
   * setConfig and transform.
   */
  public XSLT10gR1(Object xslProcessor)
  {
    this();
    setXSLProcessor(xslProcessor);
  }

  /**
   * Callers get the live table, so entries they add are visible to stylesheet code through
   * ContextCache in later transforms.
   */
  public Hashtable getContextHash ()
  {
      return mContextHash;
  }

  /**
   * Each reflection failure, such as having no XMLParser class under the prefix, gives null rather
   * than an exception.
   */
  public String getReleaseVersion ()
  {
    try
    {
      return invokeGetReleaseVersion();
    }
    catch (NoSuchMethodException e)
    {
      return null;
    }
    catch (IllegalAccessException e)
    {
      return null;
    }
    catch (ClassNotFoundException e)
    {
        return null;
    }
    catch (InvocationTargetException e)
    {
        return null;
    }
  }

  /**
   * A null argument changes nothing. Otherwise the parser settings made here override those from
   * init, and mProp must already exist from setXSLProcessor.
   */
  public void setConfig(Properties prop)
  {
    if (prop==null) return;

    // The stored copy, not the caller's object, is what the private transform uses and publishes.
    mConfigProp = XSLTWrapper.copyProperties(prop);

    String key;
    Enumeration enm = prop.keys();
    while (enm.hasMoreElements()) {
      key = (String) enm.nextElement();
      // The prefix is stripped: key "xslt.foo" with value "bar" becomes stylesheet parameter "foo"
      // = "bar".
      if (key.startsWith("xslt.")) {
        mProp.put(key.substring("xslt.".length()), prop.getProperty(key));
      }
         // Only "true" (any case) keeps preservation on; any other value switches it off. A failed
         // call is logged and the loop continues.
         if (key.equals("xml-preserve-whitespace")){
          String val = prop.getProperty(key);
          try{
            if (val.equalsIgnoreCase("true")) {
              invokeSetPreserveWhitespace(mXmlParser, Boolean.TRUE);
            } else {
            invokeSetPreserveWhitespace(mXmlParser, Boolean.FALSE);
            }
          }catch (Exception e){
            Logger.log(this, e, Logger.EXCEPTION);
          }
       }
    }

    // The default is true. Boolean.valueOf returns false for any text other than "true" ignoring
    // case, and the result is autoboxed for the reflective call.
    boolean replaceIllegalChars = Boolean.valueOf(prop.getProperty("xdk-ignore-invalid-char","true")).booleanValue();
    invokeSetXMLProperty(mXmlParser,mPackagePrefix + "parser.replaceIllegalChars",replaceIllegalChars);

    String ignoreDocType = prop.getProperty("xml-ignore-doctype","false");
    // Only "true" ignoring case installs the placeholder doctype; the default "false" skips it.
    if("true".equalsIgnoreCase(ignoreDocType))
    {
      setDummyDoctype();
    }

    // Returning here leaves mPageManager and mTmpFile untouched; the settings applied above still
    // hold.
    if (!hasScalableSupport(prop))
    {
      Logger.log(this, "Scalable Feature Disabled", Logger.STATEMENT);
      return;
    }

    // Without system-temp-dir, scalable support stays off even when the parser offers it.
    String tmpDir = prop.getProperty ("system-temp-dir");
    if (tmpDir != null)
    {
      File tmpFile = null;
      try
      {
        // A temp file that cannot be created disables the feature, with a log entry only.
        tmpFile = TmpFile.createTmpFile("cxml", ".dat", tmpDir);
      }
      catch (IOException ioEx)
      {
        Logger.log(this, ioEx, Logger.EXCEPTION);
        Logger.log(this, "Scalable Feature Disabled", Logger.STATEMENT);
        return;
      }

      // Enable partial DOM backed by a file page manager
      try
      {
        // If any of these reflective steps fails, only a log entry results; the file is still
        // recorded below and deleted after the next transform.
        invokeSetAttribute(mXmlParser, getStaticField(mPackagePrefix + "parser.v2.DOMParser", "PARTIAL_DOM"), Boolean.TRUE);
        mPageManager = createFilePageManager(tmpFile);
        invokeSetAttribute(mXmlParser, getStaticField(mPackagePrefix + "parser.v2.DOMParser", "PAGE_MANAGER"), mPageManager);
      }
      catch (Exception e)
      {
        Logger.log(this, e, Logger.EXCEPTION);
      }
      
      // Recorded so that deleteTmpFile can remove it once the transform finishes.
      mTmpFile = tmpFile;
      Logger.log("XSLT temporary file (" +
                  mTmpFile.getAbsolutePath() + ") is set.", Logger.STATEMENT);
    }
  }

  /**
   * Reaches the processor and the main parser in one try block, so a failure on the processor
   * skips the parser. loadXslAsXMLDocument still gives its own parser the empty resolver.
   */
  public void setEntityResolver(EntityResolver resolver)
  {
    try
    {
      invokeSetEntityResolver(mXSLProcessor, resolver);
      invokeSetEntityResolver(mXmlParser, resolver);
    }catch(Exception ex)
    {
      Logger.log(this, ex, Logger.EXCEPTION);
    }
  }

  /**
   * Parses a one-element DTD with a throwaway parser and installs the resulting doctype object on
   * mXmlParser through setDoctype. Any failure is logged and leaves the parser as it was.
   */
  private void setDummyDoctype()
  {
    Object dtd = null;
    try
    {
      StringBuffer strBuf = new StringBuffer();
      strBuf.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r");
      strBuf.append("<!ELEMENT ickang (#PCDATA)>\r");
      StringReader strReader = new StringReader(strBuf.toString());
      Object domParser = Class.forName(mPackagePrefix + "parser.v2.DOMParser").newInstance();
      invokeParseDTD(domParser, strReader, "ickang");
      dtd = invokeGetDoctype(domParser);
      strReader.close();
      invokeSetDoctype(mXmlParser, dtd);
    }
    catch(Exception exc)
    {
      Logger.log(exc);
    }
  }

  public void setXSLProcessor(Object xslt)
  {
    // Must precede setConfig and transform, because those rely on mPackagePrefix, mXmlParser and
    // mProp, which are set here and in init.
    mXSLProcessor = xslt;

    /* Find package prefix for oracle.xml */
    String cname = xslt.getClass().getName();
    // Worked example: "oracle.xml.parser.v2.XSLProcessor" has its first dot at index 6 and its
    // second at 10, so substring(0, 11) gives "oracle.xml.".
    int dpos = cname.indexOf('.');
    dpos = cname.indexOf('.', dpos + 1);
    mPackagePrefix = cname.substring(0, dpos + 1);

    // Calling this again rebuilds the parser and empties mProp, which discards parameters from an
    // earlier setConfig.
    init();
  }
  public void transform(InputStream xml, InputStream xsl,
                        OutputStream out)
    throws Exception
  {
    // The same base URL goes to both the XML parser and the processor, so relative references
    // resolve against the same location.
    URL baseURL = Uri.createURL(".");

    invokeSetBaseURL(mXmlParser, baseURL);
    // The parsed document stays inside mXmlParser until the private transform fetches it with
    // getDocument.
    invokeParse(mXmlParser, xml);

    invokeSetBaseURL(mXSLProcessor, baseURL);
    Document xslDoc = loadXslAsXMLDocument(xsl, baseURL);
    // The check runs only in secure mode, and it runs before mOutput is assigned, so a rejected
    // stylesheet never reaches the output.
    if (mIsSecure && !XSLTClassic.checkSecureJavaExtensions(xslDoc))
    {
      throw new XDOException(FAILED_SECURE_NS);
    }

    mOutput = out;
    transform(xslDoc);
  }

  public void transform(Reader xml, Reader xsl,
                        OutputStream out)
    throws Exception
  {
    URL baseURL = Uri.createURL(".");

    invokeSetBaseURL(mXmlParser, baseURL);
    // Same steps as the stream overload; only the reflective parse overloads called differ.
    invokeParse(mXmlParser, xml);

    invokeSetBaseURL(mXSLProcessor, baseURL);
    Document xslDoc = loadXslAsXMLDocument(xsl, baseURL);
    if (mIsSecure && !XSLTClassic.checkSecureJavaExtensions(xslDoc))
    {
      throw new XDOException(FAILED_SECURE_NS);
    }

    mOutput = out;
    transform(xslDoc);
  }

  public void transform(InputStream xml, Reader xsl,
                        OutputStream out)
    throws Exception
  {
    URL baseURL = Uri.createURL(".");

    invokeSetBaseURL(mXmlParser, baseURL);
    invokeParse(mXmlParser, xml);

    invokeSetBaseURL(mXSLProcessor, baseURL);
    Document xslDoc = loadXslAsXMLDocument(xsl, baseURL);
    if (mIsSecure && !XSLTClassic.checkSecureJavaExtensions(xslDoc))
    {
      throw new XDOException(FAILED_SECURE_NS);
    }

    mOutput = out;
    transform(xslDoc);
  }

  public void transform(Reader xml, InputStream xsl,
                        OutputStream out)
    throws Exception
  {
    URL baseURL = Uri.createURL(".");

    invokeSetBaseURL(mXmlParser, baseURL);
    invokeParse(mXmlParser, xml);

    invokeSetBaseURL(mXSLProcessor, baseURL);
    Document xslDoc = loadXslAsXMLDocument(xsl, baseURL);
    if (mIsSecure && !XSLTClassic.checkSecureJavaExtensions(xslDoc))
    {
      throw new XDOException(FAILED_SECURE_NS);
    }

    mOutput = out;
    transform(xslDoc);
  }

  /**
   * Enables warnings on the processor and then the parser and sends both to one stream; a
   * reflective failure propagates and stops the remaining calls.
   */
  public void setErrorStream(OutputStream errStream)
    throws Exception
  {
    invokeShowWarning(mXSLProcessor, Boolean.TRUE);
    invokeSetErrorStream(mXSLProcessor, errStream);
    invokeShowWarning(mXmlParser, Boolean.TRUE);
    invokeSetErrorStream(mXmlParser, errStream);
  }

  /**
   * Sets secure transform mode. If true, then use secure transform.
   * Default is false.
   */
  public void setSecure(boolean isSecure)
  {
    // The flag drives the extension check in each transform even when setting the processor
    // attribute below fails.
    mIsSecure = isSecure;
    if (isSecure)
    {
      String secureAttr = getStaticField(mPackagePrefix + "parser.v2.XMLConstants", "FEATURE_SECURE_PROCESSING");
      // getStaticField returns "" on any failure, so the empty check detects a library without the
      // constant.
      if (secureAttr != null && secureAttr.length() > 0)
      {
        // Inside this branch the value is always TRUE.
        Boolean isSecureBoolean = isSecure? Boolean.TRUE : Boolean.FALSE;
        try
        {
          invokeSetAttribute(mXSLProcessor, secureAttr, isSecureBoolean);
        }
        catch(Exception ex)
        {
          Logger.log("XSLT10gR1: Failed to set secure attribute on XSLProcessor.", Logger.ERROR);
        }
      }
      else
      {
        Logger.log("XSLT10gR1: Failed to get secure attribute.", Logger.ERROR);
      }
    }
  }

  /**
   * Any value other than "false" (ignoring case) counts as enabled, so "yes" enables it. The
   * library's DOMParser must also expose public PARTIAL_DOM and PAGE_MANAGER fields.
   */
  private boolean hasScalableSupport(Properties prop)
  {
    if (prop==null || 
        prop.getProperty("xslt-scalable", "false").equalsIgnoreCase("false"))
      return false;

    try
    {
      Class domparser = Class.forName(mPackagePrefix + "parser.v2.DOMParser");
      domparser.getField("PARTIAL_DOM");
      domparser.getField("PAGE_MANAGER");
    }
    catch (Exception e)
    {
      return false;
    }

    return true;
  }

  private void deleteTmpFile ()
  {
    // Close errors are swallowed so that the file deletion below still runs; the private transform
    // nulls mPageManager afterwards.
    if (mPageManager != null)
    {
      try
      {
        invokeFileManagerClose(mPageManager);
      }
      catch (Exception e)
      {
        // ignore failures while closing the page manager
      }
    }

    if (mTmpFile != null)
    {
      if (!mTmpFile.delete())
        Logger.log("Failed to delete temporary file " +
                    mTmpFile.getAbsolutePath(), Logger.ERROR);
      // Nulled even when deletion failed, so a later transform does not retry.
      mTmpFile = null;
    }

  }

  /**
   * Reads a public static String constant. Any failure, including a missing class or field or a
   * non-String value, yields "".
   */
  private String getStaticField (String cName, String fName)
  {
    try {
        Class cls = Class.forName(cName);
        Field field = cls.getField(fName);
        return (String)field.get(cls);
    }
    catch (Exception e) {
        return "";
    }
  }

  private Object invokeSetAttribute(Object obj, String key, Object data)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    Class[] param = { String.class, Object.class};
    Method setAttribute = null;
    // The public setAttribute(String, Object) is looked up on the object's runtime class on every
    // call.
    setAttribute = obj.getClass().getMethod("setAttribute", param);
    return setAttribute.invoke(obj, key, data);
  }

  private void transform(Document xslDoc)
    throws Exception
  {
    Object xslStylesheet;
    // The document produced by the public overload's parse of the XML input.
    Object doc = invokeGetDocument(mXmlParser);

    // context id for this doc
    String dockey = ContextCache.getUniqueID(doc);

    // XSLT optimizing using DataModel if available
    if (mConfigProp != null)
    {
      // The DataModel is removed from the thread context before use, so it optimizes at most one
      // stylesheet. The check runs only when setConfig supplied a configuration.
      DataModel dmodel = (DataModel)ThreadContext.contextGet ("DataModel");
      if (dmodel != null)
      {
        ThreadContext.contextRemove("DataModel");
        // Now, do optimizing the stylesheet (XSL)
        OptimizeXSL oxsl = new OptimizeXSL(dmodel);
        oxsl.optimize(xslDoc);
      }
    }

    // put the id in property
    mProp.setProperty ("_XDOCTX", "'"+dockey+"'");

    // set the variables prefixed by 'xdofo:' (xsl imported params)
    XSLTClassic.updateImportVars(this, xslDoc, mProp);

    //
    // Use DOM to print XSL into a string
    //
    ByteArrayOutputStream xslBytesOS = new ByteArrayOutputStream(32768);
    // Serializing the possibly optimized stylesheet to a string is preferred; if printing fails,
    // mXslStr is null and the stylesheet is compiled from the DOM instead.
    try
    {
      invokePrint(xslDoc, xslBytesOS);
      mXslStr = xslBytesOS.toString("utf-8");
      xslBytesOS = null;  // for GC
    }
    catch (Exception e1)
    {
      Logger.log (e1);
      xslBytesOS = null; // for GC
      mXslStr = null;
    }
    // Create XSL Stylesheet object
    xslStylesheet = null;
    if (mXslStr==null) {
      xslStylesheet = invokeNewXSLStylesheet(mXSLProcessor, xslDoc);
    }
    else {
      StringReader xslStrReader = new StringReader(mXslStr);
      // DEBUG MODE for DUMPING XSLT instream
      if (Logger.isDebugMode())
      {
        // Dumping reads the reader to its end; the reset that follows moves a StringReader back to
        // its start, since no mark was set.
        Logger.logFile(xslStrReader, "xdo_xsltin_", ".xsl");
        // set cursor to the beginning of the stream
        xslStrReader.reset();
      }
      xslStylesheet = invokeNewXSLStylesheet(mXSLProcessor, xslStrReader);
    }

    // Add parameters
    String key;
    String  val;
    // Every value passes through escapeApos. The _XDOCTX value is already wrapped in apostrophes,
    // so key abc becomes "'abc'".
    Enumeration enm = mProp.keys();
    while (enm.hasMoreElements()) {
      key = (String) enm.nextElement();
      val = mProp.getProperty(key);
      invokeSetParam(xslStylesheet, key, XSLTClassic.escapeApos(val));
    }

    // The page manager goes to the processor only when the prefix lacks ".xdo.": for example
    // "oracle.xml." qualifies, "oracle.xdo." does not.
    if (mPageManager != null && mPackagePrefix.indexOf(".xdo.") < 0)
    {
      try
      {
        invokeSetAttribute(mXSLProcessor,
          getStaticField(mPackagePrefix + "parser.v2.DOMParser", "PAGE_MANAGER"),
                                  mPageManager);
      }
      catch (Exception e)
      {
        Logger.log(this, e, Logger.EXCEPTION);
      }
    }

    // The three ContextCache entries keyed by dockey exist only while processXSL runs; the finally
    // block removes them on success or failure.
    try
    {
      ContextCache.addContext(dockey, ContextCache.XSLT_CONTEXT,
                              mContextHash);
      ContextCache.addContext(dockey, ContextCache.XSLT_XDO_CONFIG,
                              mConfigProp);
      ContextCache.addContext(dockey, ContextCache.XSLT_XDO_DOC, doc);
      invokeProcessXSL(mXSLProcessor, xslStylesheet, doc, mOutput);
    } catch (Exception e)
    {
      // Rethrown unchanged; the cleanup in finally still runs first.
      throw e;
    }
    finally
    {
      ContextCache.removeContext(dockey, ContextCache.XSLT_CONTEXT);
      ContextCache.removeContext(dockey, ContextCache.XSLT_XDO_CONFIG);
      ContextCache.removeContext(dockey, ContextCache.XSLT_XDO_DOC);

      // remove  tmp file
      deleteTmpFile();

      // After cleanup mProp is a fresh empty table and mPageManager is null, so scalable mode and
      // config parameters must be set again through setConfig for the next transform.
      invokeReset(mXmlParser);
      mProp.clear();
      mPageManager = null;
      mProp = new Properties();
    }

  }

  // create FilePageManager object by reflection
  private Object createFilePageManager(File tmpFile)
    throws ClassNotFoundException, InstantiationException,
           NoSuchMethodException, IllegalAccessException,
           InvocationTargetException
  {
    // Builds the page manager with the (String, String) constructor, passing the temp file's
    // absolute path and the mode "new".
    Class cls = Class.forName(mPackagePrefix + "parser.v2.FilePageManager");
    Class[] partypes = new Class[2];
    partypes[0] = String.class;
    partypes[1] = String.class;
    Constructor ct = cls.getConstructor(partypes);
    Object[] arglist = new Object[2];
    arglist[0] = tmpFile.getAbsolutePath();
    arglist[1] = "new";
    return ct.newInstance(arglist);
}

  private void invokeFileManagerClose(Object pageManager)
    throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
  {
    Class[] param = new Class[0];
    Method close = null;
    close = pageManager.getClass().getMethod("close", param);
    close.invoke(pageManager);
  }

  private void invokeSetBaseURL(Object obj, URL val)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    Class[] param = {URL.class};
    Method setBaseURL = null;
    setBaseURL = obj.getClass().getMethod("setBaseURL", param);
    setBaseURL.invoke(obj, val);
  }

  private void invokeSetPreserveWhitespace(Object obj, Boolean val)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    // The lookup needs the primitive boolean type; reflection unboxes the Boolean argument.
    Class[] param = {boolean.class};
    Method setPreserveWhitespace = null;
    setPreserveWhitespace = obj.getClass().getMethod("setPreserveWhitespace", param);
    setPreserveWhitespace.invoke(obj, val);
  }

  /**
   * Unlike most invoke helpers, this one swallows failures with a statement-level log, so parsers
   * without setXMLProperty still work.
   */
  private void invokeSetXMLProperty(Object obj, String pName, Boolean val)
  {
    Class[] param = {String.class, Object.class};
    Method setXMLProperty = null;
    try
    {
      setXMLProperty = obj.getClass().getMethod("setXMLProperty",param);
      setXMLProperty.invoke(obj,pName,val);
    }
    catch(Exception e)
    {
      Logger.log(this, "Error calling XMLParser.setXMLProperty(String, Object)", Logger.STATEMENT);
    }
  }

  /**
   * Also swallows failures and logs only the message.
   */
  private void invokeSetErrorHandler(Object obj, ErrorHandler errHandler)
  {
    Class[] param = {ErrorHandler.class};
    Method setErrorHandler = null;
    try
    {
      setErrorHandler = obj.getClass().getMethod("setErrorHandler",param);
      setErrorHandler.invoke(obj,errHandler);
    }
    catch(Exception e)
    {
      Logger.log(this, e.getMessage(), Logger.STATEMENT);
    }
  }

  private void invokeShowWarning(Object obj, Boolean val)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    Class[] param = {boolean.class};
    Method showWarnings = null;
    showWarnings = obj.getClass().getMethod("showWarnings", param);
    showWarnings.invoke(obj, val);
  }

  private void invokeParse(Object obj, InputStream in)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    Class[] param = {InputStream.class};
    Method parse = null;
    parse = obj.getClass().getMethod("parse", param);
    parse.invoke(obj, in);
  }

  private void invokeReset(Object obj)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    Class[] param = new Class[0];
    Method reset = null;
    reset = obj.getClass().getMethod("reset", param);
    reset.invoke(obj);
  }

  private void invokePrint(Object obj, OutputStream out)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    Class[] param = {OutputStream.class};
    Method print = null;
    print = obj.getClass().getMethod("print", param);
    print.invoke(obj, out);
  }

  private void invokeParse(Object obj, Reader in)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    Class[] param = {Reader.class};
    Method parse = null;
    parse = obj.getClass().getMethod("parse", param);
    parse.invoke(obj, in);
  }

  private Object invokeNewXSLStylesheet(Object obj, InputStream in)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    Class[] param = {InputStream.class};
    Method newXSLStylesheet = null;
    newXSLStylesheet = obj.getClass().getMethod("newXSLStylesheet", param);
    return newXSLStylesheet.invoke(obj, in);
  }

  /**
   * The parameter type must be the library's XMLDocument class; a Document of any other runtime
   * type makes invoke throw IllegalArgumentException.
   */
  private Object invokeNewXSLStylesheet(Object obj, Document doc)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException, ClassNotFoundException
  {
    Class[] param = { Class.forName(mPackagePrefix + "parser.v2.XMLDocument")};
    Method newXSLStylesheet = null;
    newXSLStylesheet = obj.getClass().getMethod("newXSLStylesheet", param);
    return newXSLStylesheet.invoke(obj, doc);
  }

  private Object invokeNewXSLStylesheet(Object obj, Reader in)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    Class[] param = {Reader.class};
    Method newXSLStylesheet = null;
    newXSLStylesheet = obj.getClass().getMethod("newXSLStylesheet", param);
    return newXSLStylesheet.invoke(obj, in);
  }

  private Object invokeGetDocument(Object obj)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    Class[] param = new Class[0];
    Method getDocument = null;
    getDocument = obj.getClass().getMethod("getDocument", param);
    return getDocument.invoke(obj);
  }

  private Object invokeGetDoctype(Object obj)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    Class[] param = new Class[0];
    Method getDoctype = null;
    getDoctype = obj.getClass().getMethod("getDoctype", param);
    return getDoctype.invoke(obj);
  }

  private void invokeParseDTD(Object obj, Reader dtdStr, String dtdName)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException
  {
    Class[] paramCls = {Reader.class, String.class};
    Method parseDTD = null;
    parseDTD = obj.getClass().getMethod("parseDTD", paramCls);
    parseDTD.invoke(obj, dtdStr, dtdName);
  }

  /**
   * getReleaseVersion is static, so the object passed to invoke is ignored.
   */
  private String invokeGetReleaseVersion ()
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException, ClassNotFoundException
  {
    Class xdoxmlparser = Class.forName(mPackagePrefix + "parser.v2.XMLParser");
    Method getReleaseVersion = xdoxmlparser.getMethod("getReleaseVersion");
    return (String) getReleaseVersion.invoke(xdoxmlparser);
  }

  private void invokeProcessXSL(Object obj, Object xslStylesheet, Object xmlDocument, OutputStream out)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException, ClassNotFoundException
  {
    // getMethod needs these exact library classes; missing ones raise ClassNotFoundException
    // before the lookup.
    Class[] param = {Class.forName(mPackagePrefix + "parser.v2.XSLStylesheet"),
                     Class.forName(mPackagePrefix + "parser.v2.XMLDocument"),
		     OutputStream.class};
    Method processXSL = null;
    processXSL = obj.getClass().getMethod("processXSL", param);
    processXSL.invoke(obj, xslStylesheet, xmlDocument, out);
  }

  private void invokeSetParam(Object obj, String key, String val)
    throws NoSuchMethodException, InvocationTargetException,
           IllegalAccessException, ClassNotFoundException
  {
    Class[] param = {String.class, String.class};
    Method setParam = null;
    setParam = obj.getClass().getMethod("setParam", param);
    setParam.invoke(obj, key, val);
  }
  /**
   * Re-sets the error stream 
   * @param errStream error output stream
   */
  private void invokeSetErrorStream(Object obj, OutputStream errStream) throws Exception
  {
      // The error stream is looked up and set through the same reflection pattern; failures
      // propagate to setErrorStream.
      Class[] param = {OutputStream.class};
      Method setErrorStream = null;
      setErrorStream = obj.getClass().getMethod("setErrorStream", param);
      setErrorStream.invoke(obj, errStream);
  }

    /**
     * Sets the document type
     * @param docType document type used for parsing a document
     */
  private void invokeSetDoctype(Object parser, Object docType) throws Exception
  {
      // The parameter type is the library's DTD class, which matches the object that getDoctype
      // returned in setDummyDoctype.
      Class[] param = {Class.forName(mPackagePrefix + "parser.v2.DTD")};
      Method setDoctype = null;
      setDoctype = parser.getClass().getMethod("setDoctype", param);
      setDoctype.invoke(parser, docType);
  }

  /**
     * Loads XSL file content as an xml document
     * @param xslIn xsl input stream or reader
     * @param baseUrl base url
     */
  private Document loadXslAsXMLDocument (Object xslIn, URL baseUrl) throws Exception
  {
      Document doc = null;
      // A fresh parser for each stylesheet keeps the XML document in mXmlParser intact; it is
      // configured like the one in init, with the empty entity resolver always installed.
      Object parser = Class.forName(mPackagePrefix + "parser.v2.DOMParser").newInstance();
      invokeSetPreserveWhitespace(parser, Boolean.TRUE);
      invokeSetBaseURL(parser, baseUrl);
      invokeSetXMLProperty(parser, mPackagePrefix + "parser.replaceIllegalChars", Boolean.TRUE);
      invokeSetErrorHandler(parser, new XSLTClassic.XSLTErrorHandler(this));
      invokeSetEntityResolver(parser, createEmptyEntityResolver());
      if (xslIn instanceof InputStream)
      {
	  invokeParse(parser, (InputStream)xslIn);
      }
      else if (xslIn instanceof Reader)
      {
	  invokeParse(parser, (Reader)xslIn);
      }
      else
      {
	  // An input that is neither an InputStream nor a Reader returns null without parsing.
	  return doc;
      }
      doc = (Document)invokeGetDocument(parser);
      return doc;
  }

  /**
   * Returns an EntityResolver that resolves every external entity to empty content.
   */
  private static EntityResolver createEmptyEntityResolver()
  {
      // The anonymous resolver turns any public or system id into an empty character stream.
      return new EntityResolver()
      {
        public InputSource resolveEntity(String publicId, String systemId)
        {
          return new InputSource(new StringReader(""));
        }
      };
  }

  /**
   * Sets EntityResolver to the XSLProcessor or parser.
   */
  private void invokeSetEntityResolver(Object obj, EntityResolver entityResolver) throws Exception
  {
      // Setting the resolver fails with an exception when the object's class lacks a public
      // setEntityResolver(EntityResolver).
      Class[] param = {EntityResolver.class};
      Method setEntityResolver = null;
      setEntityResolver = obj.getClass().getMethod("setEntityResolver", param);
      setEntityResolver.invoke(obj, entityResolver);
  }

  //
  // getXSLString - returns the XSL string used by the last transform
  //
  public String getXSLString() {
    // Null before the first transform, or when the last serialization failed.
    return mXslStr;
  }

}
