/*
 * Copies XML from a file or stream to a file or stream, dropping every element whose absolute path
 * of qualified names exactly equals a registered filter, along with its whole subtree and text.
 * Before parsing, the input's XML declaration is sniffed: it is copied to the output first and
 * supplies the encoding for the body writer. A SAX parser then drives ContentHandlerImpl, which
 * keeps a parent-linked chain of ElementInfo as its element stack and buffers text until the next
 * tag decides whether it is written. Callers add filters, set input and output, and then call
 * process, which always ends with clear, so every setting must be given again before another run.
 */
package oracle.xdo.common.xml.util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.AttributeParser;
import oracle.xdo.common.xml.flatten.Utils;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This is a "filter" class for XML data, which filter out elements specified
 * by xpath. This is intended to be a simple filter, i.e. it only filters
 * out the specific elements and leave the rest of the XML data intact.
 * The resulting XML data may not be a "valid" XML (not well formed).
 */
public class XMLFilterElement
{
  private static final String CRLF = "\r\n";
  private static final String UTF8 = "UTF-8";
  /**
   * Written when the input has no recognisable declaration on its first line.
   */
  private static final String XML_LINE1 = "<?xml version = '1.0' encoding = 'UTF-8'?>" + CRLF;
  
  /**
   * Only the body writer uses this encoding; the declaration line is always written as UTF-8
   * bytes.
   */
  private String mXmlDataEncoding = UTF8;
  private String mXML1Line = XML_LINE1;
  private boolean mTrimSpaces = false;

  private InputStream mInStream;
  private File mInFile;
  private File mOutFile;
  private OutputStream mOutStream;
  
  /**
   * Holds the streams and writers opened or wrapped during a run, in opening order;
   * cleanAndCloseAll closes them, and any File entries are deleted.
   */
  private ArrayList<Object> mToBeClosed = new ArrayList<Object>();
  
  /**
   * Each entry is compared as a whole string with paths such as /root/item, so forms like item,
   * //item or item[1] never match.
   */
  private ArrayList<String> mFilterElement = new ArrayList<String>();
  

  /**
   * Adds a filter element in XPath. The XPath must match the full path
   * of the element exactly.
   * @param xpath XPath for the filter
   */
  public void addFilterElement(String xpath)
  {
    mFilterElement.add(xpath);
  }

  public void setData(File f)
    throws XDOException
  {
    // Input may come from a file or a stream, not both; only the other overload is checked, so a
    // second call to this one replaces the earlier file.
    if ( mInStream != null )
    {
      throw new XDOException("Trying to call twice, setData(InputStream is) has already been called.");
    }
    mInFile = f;
  }
  
  public void setData(InputStream is)
    throws XDOException
  {
    if ( mInFile != null )
    {
      throw new XDOException("Trying to call twice, setData(File f) has already been called.");
    }
    mInStream = is;
  }
  
  public void setOutput(OutputStream os)
    throws XDOException
  {
    // As with setData, the two output forms exclude each other, and repeating the same overload
    // overwrites.
    if ( mOutFile != null )
    {
      throw new XDOException("Trying to call twice, setOutput(File f) has already been called.");
    }
    mOutStream = os;
  }
  
  public void setOutput(File f)
    throws XDOException
  {
    if ( mOutStream != null )
    {
      throw new XDOException("Trying to call twice, setOutput(OutputStream os) has already been called.");
    }
    mOutFile = f;
  }
  

  private InputStream inputAnalyze(InputStream inStream)
  {
    InputStream newIS = inStream;
    // The parser must see the declaration again after it is sniffed, so the stream needs
    // mark/reset; a wrapper is added only when the caller's stream lacks it.
    if ( !inStream.markSupported() )
    {
      newIS = new BufferedInputStream(inStream, 32768);
      mToBeClosed.add(newIS);
    }
    // The mark limit of 132 exceeds the 128 characters captureXML1Line can read, so reset stays
    // valid.
    newIS.mark(132);
    String txt = captureXML1Line(newIS);
    if ( txt != null )
    {
      mXML1Line = txt + CRLF;
      // For example, a declaration containing encoding="ISO-8859-1" makes the body writer use
      // ISO-8859-1; without an encoding attribute UTF-8 stays.
      int pos = txt.indexOf("encoding");
      // encoding="utf-8"
      // Get encoding="....." attribute
      if ( pos >= 0 )
      {
        AttributeParser ap = new AttributeParser(txt, pos);
        mXmlDataEncoding = ap.getValue();
      }
    }
    try
    {
      newIS.reset();
    }
    catch(IOException e){}
    return newIS;
  }
  
  /**
   * Each byte is read as one char, which assumes the declaration is in a single-byte-compatible
   * encoding. The text is returned only if it starts with "<?" and reaches "?>" within 128
   * characters on one line. A declaration broken by a newline, or input starting with anything
   * else, yields null.
   */
  private String captureXML1Line(InputStream is)
  {
    StringBuilder sb = new StringBuilder();
    try
    {
      int ch;
      int prevCh;
      ch = is.read();
      sb.append((char)ch);
      if ( ch != '<' )
        return null;
      ch = is.read();
      sb.append((char)ch);
      if ( ch != '?' )
        return null;
      prevCh = 0;
      while(sb.length() < 128 && (ch = is.read()) != -1)
      {
        sb.append((char)ch);
        // The text is returned at the first "?>", so a line break after the declaration is never
        // reached.
        if ( ch == '>' && prevCh == '?' )
        {
          return sb.toString();
        }
        if ( ch == '\n' || ch == '\r' )
        {
          return null;
        }
        prevCh = ch;
      }
    }
    catch(IOException e)
    {
      Logger.log(this, e);
    }
    return null;
  }

  public void setTrimSpaces(boolean trimSpaces)
  {
    mTrimSpaces = trimSpaces;
  }

  /**
   * Both input and output must be set before this runs, or it throws at once. Whether it succeeds
   * or fails, clear runs, closing owned resources and resetting filters and settings.
   */
  public void process()
    throws XDOException
  {
    ContentHandlerImpl contentHandler;
    SAXParser parser;
    Exception[] exs = null;

    if ( mInFile == null && mInStream == null )
    {
      throw new XDOException("The setData(...) has not been called.");
    }
    if ( mOutFile == null && mOutStream == null )
    {
      throw new XDOException("The setOutput(...) has not been called.");
    }
    contentHandler = new ContentHandlerImpl();
    parser = new SAXParser();
    parser.setPreserveWhitespace(false);
    parser.setContentHandler(contentHandler);
    parser.setErrorHandler(contentHandler);
    // Every external entity or DTD reference is answered with empty input, so nothing outside the
    // document is fetched.
    parser.setEntityResolver(new EntityResolver()
    {
      public InputSource resolveEntity(String publicId, String systemId)
      {
        return new InputSource(new StringReader(""));
      }
    });
    try
    {
      InputStream inStream;
      if ( mInFile != null )
      {
        inStream = new FileInputStream(mInFile);
        mToBeClosed.add(inStream);
      }
      else
      {
        inStream = mInStream;
      }
      inStream = inputAnalyze(inStream);

      OutputStream outStream;
      if ( mOutFile != null )
      {
        outStream = new FileOutputStream(mOutFile);
        mToBeClosed.add(outStream);
      }
      else
      {
        outStream = mOutStream;
      }
      // The declaration is written straight to the byte stream before the writer exists, so it
      // precedes all body output.
      outStream.write(mXML1Line.getBytes(UTF8));

      contentHandler.setOutput(outStream);
      parser.parse(inStream);
      exs = contentHandler.getExceptions();
    }
    catch(Exception ex)
    {
      Logger.log(this, ex);
      throw new XDOException(ex);
    }
    finally
    {
      clear();
    }
    // Any warning, error or fatal error the handler recorded makes the run fail: all are logged,
    // then the first is thrown.
    if ( exs != null )
    {
      for(int i = 0; i < exs.length; i++)
        Logger.log(this, exs[i]);
      throw new XDOException(exs[0]);
    }
  }

  /**
   * Besides closing resources, this empties the filter list, so a reused instance must have its
   * filters added again.
   */
  public void clear()
  {
    cleanAndCloseAll();
    mXmlDataEncoding = UTF8;
    mXML1Line = XML_LINE1;
    mTrimSpaces = false;
    mInStream = null;
    mInFile = null;
    mOutFile = null;
    mOutStream = null;
    mFilterElement.clear();
  }

  /**
   * Entries are closed in the order they were added. Closing a wrapper also closes the
   * caller-supplied stream beneath it. Files are deleted in a second pass, after every stream is
   * closed.
   */
  private void cleanAndCloseAll()
  {
    int size = mToBeClosed.size();
    int i;
    Object obj;

    for(i = 0; i < size; i++)
    {
      obj = mToBeClosed.get(i);
      if ( obj == null )
        continue;
      if ( obj instanceof OutputStream )
      {
        try { ((OutputStream)obj).close(); }
        catch(Exception e){}
        mToBeClosed.set(i, null);
      }
      else if ( obj instanceof InputStream )
      {
        try { ((InputStream)obj).close(); }
        catch(Exception e){}
        mToBeClosed.set(i, null);
      }
      else if ( obj instanceof Reader )
      {
        try { ((Reader)obj).close(); }
        catch(Exception e){}
        mToBeClosed.set(i, null);
      }
      else if ( obj instanceof Writer )
      {
        try { ((Writer)obj).close(); }
        catch(Exception e){}
        mToBeClosed.set(i, null);
      }
      else if ( !(obj instanceof File) ) // Remove all File objects later
        Logger.log(this, "Unable to close object of type " + obj.getClass().getName(), Logger.ERROR);
    }
    for(i = 0; i < size; i++)
    {
      obj = mToBeClosed.get(i);
      if ( obj == null )
        continue;
      if ( obj instanceof File )
      {
        try { ((File)obj).delete(); }
        catch(Exception e){}
        mToBeClosed.set(i, null);
      }
    }
    mToBeClosed.clear();
  }
  
  class ContentHandlerImpl implements ContentHandler, ErrorHandler
  {
    /**
     * Text gathered since the last tag event. It is flushed or discarded at the next startElement
     * or endElement.
     */
    private StringBuffer mStrBuff = new StringBuffer(1024);
    private int mErrorCount = 0;
    private int mFatalCount = 0;
    private int mWarningCount = 0;
    private Locator mLocator;
    private Writer mOutw;
    private ArrayList<Exception> mErrors = new ArrayList<Exception>();
    private ElementInfo mCurrElmInfo;
    /**
     * Non-null while inside a filtered element, holding that element's path; every event inside it
     * is skipped.
     */
    private String mTheFilter;
    /**
     * True only if characters() contributed to the buffer, as opposed to ignorableWhitespace
     * alone.
     */
    private boolean mHasText = false;
    
    /**
     * A linear scan with exact equality; returns the matching filter string, or null if none
     * matches.
     */
    private String findFilter(String currXPath)
    {
      for(int i = 0; i < mFilterElement.size(); i++)
      {
        String filter = mFilterElement.get(i);
        if ( currXPath.equals(filter) )
          return filter;
      }
      return null;
    }

    public void setOutput(OutputStream os)
    {
      try
      {
        // Body text and tags are encoded with the encoding found in the input declaration, so the
        // output matches the copied declaration.
        mOutw = new BufferedWriter(new OutputStreamWriter(os, mXmlDataEncoding), 
                                   32768);
        mToBeClosed.add(mOutw);
      }
      catch(UnsupportedEncodingException e)
      {
        Logger.log(this, e);
        mOutw = null;
      }
    }

    private void printLocator()
    {
      if ( mLocator != null )
        Logger.log(this, mLocator.toString(), Logger.EXCEPTION);
    }

    public void characters(char[] ch, int start, int length)
      throws SAXException
    {
      // the text may come in several chunks: it is trimmed whole, in getText()
      mStrBuff.append(ch, start, length);
      mHasText = true;
    }

    // the text gathered so far; whitespace between elements is never trimmed
    private String getText()
    {
      String s = mStrBuff.toString();
      return ( mTrimSpaces && mHasText ) ? s.trim() : s;
    }

    public void endDocument()
      throws SAXException
    {
      try
      {
        mOutw.flush();
      }
      catch(IOException e)
      {
        throw new SAXException(e);
      }
    }

    public void endElement(String namespaceURI,
                           String localName,
                           String qName)
      throws SAXException
    {
      // The element stack is popped before any check, so a skipped element's nesting still
      // unwinds.
      String currXPath = mCurrElmInfo.getXPath();
      mCurrElmInfo = mCurrElmInfo.getParent();
      if ( mTheFilter != null )
      {
        // Descendants always have longer paths, so only the filtered element's own end tag
        // matches. With filter /a/b, the end of /a/b/c keeps skipping, while the end of /a/b
        // recomputes from /a.
        if ( mTheFilter.equals(currXPath) )
        {
          // the filtered element may be the root, which has no parent
          mTheFilter = mCurrElmInfo == null ? null : findFilter(mCurrElmInfo.getXPath());
        }
        mStrBuff.setLength(0); // forget about the text content
        mHasText = false;
        return;
      }
      try
      {
        if ( mStrBuff.length() > 0 )
        {
          // Text is emitted only at a tag boundary, so chunks split across several characters()
          // calls are escaped once as a whole.
          mOutw.append(Utils.escapeXML(getText()));
        }
        // Every element gets an explicit end tag, so an empty element <x/> is written as <x></x>.
        mOutw.append("</").append(qName).append('>');
      }
      catch(IOException e)
      {
        throw new SAXException(e);
      }
      finally
      {
        mStrBuff.setLength(0);
        mHasText = false;
      }
    }

    public void endPrefixMapping(String prefix)
      throws SAXException
    {
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
      throws SAXException
    {
      // Whitespace is kept in the buffer but leaves mHasText unset, so trimming does not apply to
      // it.
      mStrBuff.append(ch, start, length);
    }

    public void processingInstruction(String target, String data)
      throws SAXException
    {
    }

    public void setDocumentLocator(Locator locator)
    {
      mLocator = locator;
    }

    public void skippedEntity(String name)
      throws SAXException
    {
    }

    public void startDocument()
      throws SAXException
    {
    }

    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes atts)
      throws SAXException
    {
      mCurrElmInfo = new ElementInfo(mCurrElmInfo, qName);
      if ( mTheFilter != null )
      {
        mStrBuff.setLength(0); // Forget about the text content
        mHasText = false;
        return;
      }

      try
      {
        mTheFilter = findFilter(mCurrElmInfo.getXPath());
        // Pending text is written unless this element is filtered and the buffer holds only
        // ignorable whitespace. In that case the indentation before the removed element is dropped
        // with it.
        if ( mStrBuff.length() > 0 && 
             ( mTheFilter == null 
               ||  mHasText ) ) // there is text, but is not a whitespace
        {
          mOutw.append(Utils.escapeXML(getText()));
          mStrBuff.setLength(0);
          mHasText = false;
        }
        if ( mTheFilter != null )
        {
          mStrBuff.setLength(0);
          mHasText = false;
          return;
        }
        mOutw.append('<').append(qName);
        // Attribute values are escaped and always wrapped in double quotes; names are copied as
        // given.
        for(int i = 0; i < atts.getLength(); i++)
        {
          mOutw.append(' ').append(atts.getQName(i)).append("=\"");
          mOutw.append(Utils.escapeXML(atts.getValue(i))).append('\"');
        }
        mOutw.append('>');
      }
      catch(IOException e)
      {
        throw new SAXException(e);
      }
      finally
      {
        // Runs on every path, including the filtered return, so text never leaks into the next
        // event.
        mStrBuff.setLength(0);
        mHasText = false;
      }
    }

    public void startPrefixMapping(String prefix, String uri)
      throws SAXException
    {
    }

    /**
     * The three callbacks only record and log, without rethrowing; process inspects the collected
     * list after parsing.
     */
    public void error(SAXParseException exception)
      throws SAXException
    {
      mErrorCount++;
      mErrors.add(exception);
      printLocator();
    }

    public void fatalError(SAXParseException exception)
      throws SAXException
    {
      mFatalCount++;
      mErrors.add(exception);
      printLocator();
    }

    public void warning(SAXParseException exception)
      throws SAXException
    {
      mWarningCount++;
      mErrors.add(exception);
      printLocator();
    }
    
    public int getErrorCount()
    {
      return mErrorCount;
    }
    
    public int getWarningCount()
    {
      return mWarningCount;
    }
    
    public int getFatalCount()
    {
      return mFatalCount;
    }
    
    /**
     * Returns null when nothing was reported, otherwise the reports in the order received.
     */
    public Exception[] getExceptions()
    {
      Exception[] ex = null;
      if ( mErrors.size() > 0 )
      {
        ex = new Exception[mErrors.size()];
        ex = mErrors.toArray(ex);
      }
      return ex;
    }
  }
  
  /**
   * Each node builds its path once from its parent's: parent /root plus qName item gives
   * /root/item. Prefixes stay in the path, and there are no positions.
   */
  static class ElementInfo
  {
    private ElementInfo mParent;
    private String mQName;
    private String mXPath;

    public ElementInfo(ElementInfo parent, String qName)
    {
      mParent = parent;
      if ( parent == null )
      {
        mXPath = "/" + qName;
      }
      else
      {
        mXPath = parent.mXPath + "/" + qName;
      }
    }

    public ElementInfo getParent()
    {
      return mParent;
    }

    public String getXPath()
    {
      return mXPath;
    }

    public String getQName()
    {
      return mQName;
    }
  }
  
  /**
   * Arguments are the input file, the output file, then zero or more filter paths; with no filters
   * the document is copied unchanged apart from formatting. Failures are logged, and the elapsed
   * time is printed either way.
   */
  public static void main(String[] args)
  {
    if ( args.length < 2 )
    {
      System.err.println("Usage: XMLFilterElement <XML-data> <XML-output> <XPath1> <XPath2> ...");
      return;
    }
    long t1 = System.currentTimeMillis();
    File inF = new File(args[0]);
    File outF = new File(args[1]);
    try
    {
      XMLFilterElement filter = new XMLFilterElement();
      for(int i = 2; i < args.length; i++)
        filter.addFilterElement(args[i]);
      filter.setData(inF);
      filter.setOutput(outF);
      filter.process();
    }
    catch (XDOException e)
    {
      Logger.log(e);
    }
    long t2 = System.currentTimeMillis();
    System.out.printf("Total time: %.3f sec\r\n", ((t2-t1)/1000.0));
  }
}
