package oracle.xdo.common.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.common.xml.XSLTWrapper;
import oracle.xdo.common.xml.flatten.Utils;

public class PDFZOutputStreams extends OutputStream
{
  private static final String XML_ENCODING = "UTF-8";
  private static final String XSL_TO_HTML_STR = 
    ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "\n" +
     "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"2.0\">" + "\n" + 
     "<xsl:param name=\"_XDODIRERCTION\"></xsl:param>" + "\n" + 
     "<xsl:output indent=\"yes\" />" + "\n" +
     "<xsl:template match=\"/\">" + "\n" +
     "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + "\n" + 
     "<xsl:if test=\"$_XDODIRERCTION!=''\"><xsl:attribute name=\"dir\"><xsl:value-of select=\"$_XDODIRERCTION\"/></xsl:attribute></xsl:if>" + "\n" + 
     "<head>" + "\n" + 
     "<style type=\"text/css\" id=\"internalStyle\">" + "\n" + 
     ".c1h {margin-left: 5pt; margin-right:5pt; border-bottom:0.5pt solid black; margin-bottom:1pt;}" + "\n" + 
     ".c2h {margin-left: 15pt; margin-right: 15pt;}" + "\n" + 
     ".c3h {margin-left: 5pt; margin-right:5pt; border-bottom:0.5pt solid black; margin-bottom:1pt;}" + "\n" + 
     ".c4h {margin-left: 40pt; margin-right: 40pt; border-bottom:0.5pt solid black; margin-bottom:1pt;}" + "\n" + 
     ".c1 {margin-left: 5pt; margin-right:5pt; }" + "\n" + 
     ".c2 {margin-left: 15pt; margin-right: 15pt;}" + "\n" + 
     ".c3 {margin-left: 5pt; margin-right:5pt;}" + "\n" + 
     ".c4 {margin-left: 40pt; margin-right: 40pt;}" + "\n" + 
     "</style>" + "\n" + 
     "</head>" + "\n" + 
     "<body>" + "\n" +
     "<table table-layout=\"auto\">" + "\n" + 
     "<tr>" + "\n" + 
     "<td valign=\"top\"><p class=\"c1h\"><b>From<br/><xsl:value-of select=\"/catalog-index/combined-label\"/></b></p></td>" + "\n" +
     "<td valign=\"top\"><p class=\"c2h\"></p></td>" + "\n" +
     "<td valign=\"top\"><p class=\"c3h\"><b>To<br/><xsl:value-of select=\"/catalog-index/combined-label\"/></b></p></td>" + "\n" +
     "<td valign=\"top\"><p class=\"c4h\"><b>In<br/>Document</b></p></td>" + "\n" +
     "</tr>" + "\n" + 
     "<xsl:for-each select=\"//document\">" + "\n" + 
     "<tr>" + "\n" + 
     "<td valign=\"top\"><p class=\"c1\"><xsl:value-of select=\".//value[../../record-type='First' and ../name='_combined']\"/></p></td>" + "\n" +
     "<td valign=\"top\"><p class=\"c2\"><b>...</b></p></td>" + "\n" +
     "<td valign=\"top\"><p class=\"c3\"><xsl:value-of select=\".//value[../../record-type='Last' and ../name='_combined']\"/></p></td>" + "\n" +
     "<td valign=\"top\"><p class=\"c4\"><a href=\"{.//file-name}\"><xsl:value-of select=\".//file-name\"/></a></p></td>" + "\n" +
     "</tr>" + "\n" + 
     "</xsl:for-each>" + "\n" + 
     "</table>" + "\n" + 
     "</body>" + "\n" + 
     "</html>" + "\n" +
     "</xsl:template>" + "\n" +
     "</xsl:stylesheet>" + "\n"
     ); 
  
  private ZipOutputStream mZipOutStream;
  private OutputStreamWriter mIndexXmlOutStream;
  private File mIndexXmlFile;
  private File mIndexHtmlFile;
  private int mDocCount = 0;
  private ZipEntry mDocZipEntry;
  private Properties mFirstProps = new Properties();
  private Properties mLastProps = new Properties();
  private String mFirstPageNo;
  private String mLastPageNo;
  private boolean mDocIsWritten;
  private byte[] mSingleByte = new byte[1];
  private int mInfoNameCount;
  private Hashtable mPropOrder = new Hashtable();
  private String mLocale = "en-US";
  private boolean mIsBidi;
  private boolean mIsPrintedCombinedLabel;
  
  private static String NEWLINE = System.getProperty("line.separator", "\n");

  /**
   * Constructor.
   * 
   * @param oStream An output stream where the PDFZ is generated.
   * @param props The properties.
   *              "system-temp-dir" - location for temporary files
   */
  public PDFZOutputStreams(OutputStream oStream, Properties props)
  {
    String tmpDir = props.getProperty("system-temp-dir");
    
    mIsBidi = LocaleUtil.isBidi(mLocale);
    
    FileOutputStream fos = null;
    try
    {
      mZipOutStream = new ZipOutputStream(oStream);
      mIndexXmlFile = TmpFile.createTmpFile("pdfz_index", ".xml", tmpDir);
      mIndexHtmlFile = TmpFile.createTmpFile("pdfz_index", ".html", tmpDir);
      fos = new FileOutputStream(mIndexXmlFile);
      mIndexXmlOutStream = new OutputStreamWriter(new BufferedOutputStream(fos), XML_ENCODING);
      
      indexXmlPrintHeader();
      fos = null;
    }
    catch (IOException ex)
    {
      Logger.log(this, ex);
    }
    finally
    {
      if (fos != null)
      {
        try
        {
          fos.close();
        }
        catch (Exception ign)
        {
        }
      }
    }
  }
  
  /**
   * Sets the locale.
   */
  public void setLocale(String locale)
  {
    mLocale = locale;
    mIsBidi = LocaleUtil.isBidi(mLocale);
  }
  
  /**
   * Sets current page number.
   * 
   * @param pageNo The page number of the current page.
   */
  public void setPageNumber(String pageNo)
  {
    if( mFirstPageNo == null )
    {
      mFirstPageNo = pageNo;
    }
    
    mLastPageNo = pageNo;
  }
  
  /**
   * Adds catalog index property name, remembering the order of first occurrence.
   * 
   * @param infoName A name.
   */
  private void updateCatalogIndexInfoOrder(String infoName)
  {
    if( !mPropOrder.containsKey(infoName) )
    {
      mPropOrder.put(infoName, new Integer(++mInfoNameCount));
    }
  }
  
  /**
   * Gets PropOrder string array.
   * 
   * @return Returns the catalog index info name array.
   */
  private String[] getCatalogIndexInfoOrder()
  {
    String[] result = new String[mPropOrder.size()];
    Enumeration names = mPropOrder.keys();
    while( names.hasMoreElements() )
    {
      String name = (String)names.nextElement();
      int idx = ((Integer)mPropOrder.get(name)).intValue() - 1; 
      result[idx] = name;
    }
    
    return result;
  }
  
  /**
   * Adds catalog index property pair.
   * 
   * @param name A name.
   * @param value A value.
   */
  public void addCatalogIndexInfo(String name, String value)
  {
    if( name == null || value == null )
    {
      return;
    }
    
    updateCatalogIndexInfoOrder(name);
    
    if( mFirstProps.getProperty(name) == null )
    {
      mFirstProps.setProperty(name, value);
    }
    mLastProps.setProperty(name, value);
  }
  
  /**
   * Creates a new doc entry. This also defines the end of the previous document.
   */
  public void createDoc()
  {
    closeDocZipEntry();
    
    String docFileName = getNextDocName();
    mDocZipEntry = new ZipEntry(docFileName);
    try 
    {
      mZipOutStream.putNextEntry(mDocZipEntry);
    }
    catch (IOException ex)
    {
      Logger.log(this, ex);
      mDocZipEntry = null;
    }
  }
  
  @Override
  public void close()
  {
    closeAndClear();
  }
  
  /**
   * Closes this stream
   */
  private void closeAndClear()
  {
    if( mZipOutStream == null )
    {
      return;
    }
    try 
    {
      closeDocZipEntry();
      
      indexXmlPrintTailer();
      
      ZipEntry indexXmlZipEntry = new ZipEntry("index.xml");
      mZipOutStream.putNextEntry(indexXmlZipEntry);
      fileWrite(mIndexXmlFile, mZipOutStream);
      mZipOutStream.closeEntry();

      createIndexHtmlFile();
      ZipEntry indexHtmlZipEntry = new ZipEntry("index.html");
      mZipOutStream.putNextEntry(indexHtmlZipEntry);
      fileWrite(mIndexHtmlFile, mZipOutStream);
      mZipOutStream.closeEntry();
      mZipOutStream.close();
      mZipOutStream = null;
    }
    catch (Exception e)
    {
      Logger.log(this, e);
    }
    finally
    {
      if( mZipOutStream != null )
      {
        try
        {
          mZipOutStream.close();
        }
        catch (IOException ign) {}
        mZipOutStream = null;
      }
      
      if( mIndexXmlOutStream != null )
      {
        try
        {
          mIndexXmlOutStream.close();
        }
        catch (IOException ign) {}
        mIndexXmlOutStream = null;
      }
      
      if( mIndexXmlFile != null )
      {
        mIndexXmlFile.delete();
      }
      if( mIndexHtmlFile != null )
      {
        mIndexHtmlFile.delete();
      }
    }
  }

  /**
   * Creates an index.html file using a pre-defined XSL style sheet.
   */
  private void createIndexHtmlFile()
  {
    InputStream xmlInStream = null;
    StringReader xslInReader = null;
    OutputStream outStream = null;
    
    Properties props = new Properties();
    if( mIsBidi )
    {
      props.setProperty("xslt._XDODIRERCTION", "'rtl'");
    }
    
    try
    {
      xmlInStream = new BufferedInputStream(new FileInputStream(mIndexXmlFile));
      outStream = new BufferedOutputStream(new FileOutputStream(mIndexHtmlFile));
      
      xslInReader = new StringReader(XSL_TO_HTML_STR);
      
      XSLTWrapper xsltw = new XSLTWrapper(props);
      xsltw.transform(xmlInStream, xslInReader, outStream);
      
      outStream.close();
      outStream = null;
    }
    catch (Exception ex)
    {
      Logger.log(this, ex);
    }
    finally
    {
      if( xmlInStream != null )
      {
        try
        {
          xmlInStream.close();
        }
        catch (IOException ign){}
        xmlInStream = null;
      }
      
      if( outStream != null )
      {
        try
        {
          outStream.close();
        }
        catch (IOException ign){}
        outStream = null;
      }
    }
  }
  
  @Override
  public void write(byte[] b, int off, int len) throws IOException 
  {
    ensureDocEntry();
    mZipOutStream.write(b, off, len);
  }
  
  @Override
  public void write(int ch) throws IOException
  {
    mSingleByte[0] = (byte)(ch & 0xFF);
    write(mSingleByte, 0, 1);
  }
  
  @Override
  public void flush() throws IOException
  {
    // Intentionally does nothing.
  }
  
  /**
   * Prints the header of the index.xml file. 
   */
  private void indexXmlPrintHeader()
  {
    if( mIndexXmlOutStream == null )
    {
      return;
    }
    
    try
    {
      mIndexXmlOutStream.write("<?xml version = '1.0' encoding = 'UTF-8'?>" + NEWLINE);
      mIndexXmlOutStream.write("<catalog-index>" + NEWLINE);
    }
    catch (IOException ex)
    {
      Logger.log(this, ex);
      
      try
      {
        mIndexXmlOutStream.close();
      }
      catch (IOException ign) {}
    }
  }
  
  /**
   * Prints the tail of the index.xml file and closes it.
   */
  private void indexXmlPrintTailer()
  {
    if( mIndexXmlOutStream == null )
    {
      return;
    }
    
    try
    {
      mIndexXmlOutStream.write("</catalog-index>" + NEWLINE);
      mIndexXmlOutStream.close();
    }
    catch (IOException ex)
    {
      Logger.log(this, ex);
    }
    
    mIndexXmlOutStream = null;
  }
  
  private void indexXmlPrintDocument()
  {
    if( mIndexXmlOutStream == null )
    {
      return;
    }
    
    try
    {
      if( !mIsPrintedCombinedLabel )
      {
        mIsPrintedCombinedLabel = true;
        
        StringBuffer sBuf = new StringBuffer(128);
        String[] keys = getCatalogIndexInfoOrder();
        for( int i = 0; i < keys.length; i++ )
        {
          if( i == 0 )
          {
            sBuf.append(keys[i]);
          }
          else
          {
            sBuf.append(", ");
            sBuf.append(keys[i]);
          }
        }
        
        xmlPrintElement(mIndexXmlOutStream, "combined-label", sBuf.toString());
      }
      
      mIndexXmlOutStream.write("<document>" + NEWLINE);
      xmlPrintElement(mIndexXmlOutStream, "file-name", mDocZipEntry.getName());
      
      indexXmlPrintRecord("First" , mFirstPageNo, mFirstProps);
      indexXmlPrintRecord("Last" , mLastPageNo, mLastProps);
      
      mIndexXmlOutStream.write("</document>" + NEWLINE);
    }
    catch (IOException ex)
    {
      Logger.log(this, ex);
      
      try
      {
        mIndexXmlOutStream.close();
      }
      catch (IOException ign) {}
      mIndexXmlOutStream = null;
    }
  }
  
  private void indexXmlPrintRecord(String type, String pageNo, Properties props) throws IOException
  {
    if( mIndexXmlOutStream == null )
    {
      return;
    }
    
    mIndexXmlOutStream.write("<index-record>" + NEWLINE);
    xmlPrintElement(mIndexXmlOutStream, "record-type", type);
    
    if( pageNo != null )
    {
      xmlPrintElement(mIndexXmlOutStream, "page-number", pageNo);
    }

    indexXmlPrintProperties(props);
    
    mIndexXmlOutStream.write("</index-record>" + NEWLINE);
  }
  
  private void indexXmlPrintProperties(Properties props) throws IOException
  {
    if( mIndexXmlOutStream == null )
    {
      return;
    }
    
    String[] keys = getCatalogIndexInfoOrder();
    String combined = null;
    for( int i = 0; i < keys.length; i++ )
    {
      String key = keys[i];
      if( key == null )
      {
        continue;
      }
      
      String value = props.getProperty(key);
      if( value == null ) value = "";
      
      if( combined == null )
      {
        combined = value;
      }
      else
      {
        combined = combined + ", " + value;
      }
      
      mIndexXmlOutStream.write("<record-property>" + NEWLINE);
      xmlPrintElement(mIndexXmlOutStream, "name", key);
      xmlPrintElement(mIndexXmlOutStream, "value", value);
      mIndexXmlOutStream.write("</record-property>" + NEWLINE);
    }
    
    mIndexXmlOutStream.write("<record-property>" + NEWLINE);
    xmlPrintElement(mIndexXmlOutStream, "name", "_combined");
    xmlPrintElement(mIndexXmlOutStream, "value", combined);
    mIndexXmlOutStream.write("</record-property>" + NEWLINE);
  }
  
  private void xmlPrintElement(Writer wr, String elmName, String value) throws IOException
  {
    if( value != null )
    {
      wr.write("<" + elmName + ">");
      wr.write(Utils.escapeXML(value));
      wr.write("</" + elmName + ">" + NEWLINE);
    }
    else
    {
      wr.write("<" + elmName + "/>" + NEWLINE);
    }
  }
  
  /**
   * Gets next document name using mDocCount increment. Format is "DocNNNN.pdf".
   */
  private String getNextDocName()
  {
    String dc = String.valueOf(++mDocCount);
    StringBuffer sb = new StringBuffer();
    sb.append("Doc");
    for( int i=dc.length(); i < 4; ++i )
    {
      sb.append('0');
    }
    sb.append(dc);
    sb.append(".pdf");
    
    return sb.toString();
  }

  /**
   * Closes the current PDF ZipEntry if any.
   */
  private void closeDocZipEntry()
  {
    if( mDocZipEntry != null && mDocIsWritten )
    {
      try
      {
        mZipOutStream.closeEntry();
      }
      catch (IOException ex)
      {
        Logger.log(this, ex);
      }
      indexXmlPrintDocument();

      mDocZipEntry = null;
      mFirstPageNo = null;
      mLastPageNo = null;
      mFirstProps.clear();
      mLastProps.clear();
      mDocIsWritten = false;
    }
  }
  
  /**
   * Writes out a file content into a specified output stream.
   * 
   * @param file A file to be written.
   * @param ostream An output stream.
   */
  private void fileWrite(File file, OutputStream ostream)
  {
    InputStream is = null;
    try
    {
      is = new FileInputStream(file);
      
      byte[] buff = new byte[64*1024]; // use 64K
      int count;
      while( (count = is.read(buff)) >= 0 )
      {
        ostream.write(buff, 0, count);
      }
      
      is.close();
      is = null;
    }
    catch (Exception ex)
    {
      Logger.log(this, ex);
    }
    finally
    {
      if( is != null )
      {
        try
        {
          is.close();
        }
        catch (Exception ign){}
      }
    }
  }

  /**
   * Ensures that a doc ZipEntry is ready. 
   */
  private void ensureDocEntry()
  {
    if( mDocZipEntry == null )
    {
      createDoc();
    }
    
    mDocIsWritten = true;
  }
  
  public static void main(String[] args)
  {
    OutputStream ostream = null;
    // TODO: Modify this for your environment.
    String curDirName = "C:\\work\\cases\\sample\\"; 
    
    Properties props = new Properties();
    props.setProperty("system-temp-dir", curDirName + "tmp");
    
    PDFZOutputStreams obj = null;
    try
    {
      ostream = new FileOutputStream(curDirName + "combined.zip");
      obj = new PDFZOutputStreams(ostream, props);
      
      obj.createDoc();
      obj.fileWrite(new File(curDirName + "doc1.pdf"), obj);
      
      obj.setPageNumber("1"); // optional
      obj.addCatalogIndexInfo("MyPropA", "A1");
      obj.addCatalogIndexInfo("MyPropB", "B1");

      obj.setPageNumber("2"); // optional
      obj.addCatalogIndexInfo("MyPropA", "A2");
      obj.addCatalogIndexInfo("MyPropB", "B2");
      
      obj.setPageNumber("3"); // optional
      
      obj.addCatalogIndexInfo("MyPropA", "A3");
      obj.addCatalogIndexInfo("MyPropB", "B3");

      obj.addCatalogIndexInfo("MyPropA", "A4");
      obj.addCatalogIndexInfo("MyPropB", "B4");
      
      obj.createDoc(); // optional if over 1 document
      
      obj.setPageNumber("4"); // optional if over 1 document
      obj.addCatalogIndexInfo("MyPropA", "A5");
      obj.addCatalogIndexInfo("MyPropB", "B5");

      obj.setPageNumber("5"); // optional
      obj.addCatalogIndexInfo("MyPropA", "A6");
      obj.addCatalogIndexInfo("MyPropB", "B6");

      obj.addCatalogIndexInfo("MyPropA", "A7");
      obj.addCatalogIndexInfo("MyPropB", "B7");

      obj.setPageNumber("6"); // optional
      obj.addCatalogIndexInfo("MyPropA", "A8");
      obj.addCatalogIndexInfo("MyPropB", "B8");

      obj.fileWrite(new File(curDirName + "doc2.pdf"), obj);
      
      obj.createDoc();

      obj.setPageNumber("7");
      obj.addCatalogIndexInfo("MyPropA", "A9");
      obj.addCatalogIndexInfo("MyPropB", "B9");

      obj.setPageNumber("8");
      
      obj.fileWrite(new File(curDirName + "doc3.pdf"), obj);

      obj.addCatalogIndexInfo("MyPropA", "A10");
      obj.addCatalogIndexInfo("MyPropB", "B10");

      obj.addCatalogIndexInfo("MyPropA", "A11");
      obj.addCatalogIndexInfo("MyPropB", "B11");
      
      obj.setPageNumber("9"); // optional
      obj.addCatalogIndexInfo("MyPropA", "A12");
      obj.addCatalogIndexInfo("MyPropB", "B12");
      
      obj.setPageNumber("10"); // optional
      
    }
    catch (FileNotFoundException ex)
    {
      Logger.log(ex);
    }
    finally
    {
      if( obj != null )
      {
        obj.close();
        obj = null;
      }
      
      if( ostream != null )
      {
        try
        {
          ostream.close();
        }
        catch (IOException ign) {}
        ostream = null;
      }
    }
  }
  
}
