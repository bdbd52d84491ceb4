/*
 * Converts XML into delimited text, one output line per outer ROW element (matched
 * case-insensitively), optionally preceded by a header line of column names. A constructor stores
 * the input and prepares a SAX parser that reports back to this object, setConfig supplies
 * options, and generate parses the input, either directly or after flattening it into a temporary
 * file when a flat element is configured. During parsing, startElement records columns from the
 * first row only, characters collects element text, and endElement stores each value in the
 * XDOTable and writes the whole line when the outer ROW closes. The header buffer is cleared after
 * the first row and never rebuilt, so an instance writes a header only during its first generate
 * call.
 */
package oracle.xdo.common.xml.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.common.xml.XMLFlattener;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.XDOTable;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * This class generates CSV format data to represent row set of RDBMS
 * from XML data.
 */
public class XML2CSV
  extends HandlerBase
{
  public static final String RCS_ID = "$Header$";

  /**
   * If you want to use custom delimiter, you should specify delimiter character
   * with this static String to following Property class.
   */
  public static final String DELIMITER_CHAR = "XML2CSV_DELIMITER_CHAR";
  
  /**
   * To flatten XML by the specified element, the tmp directory should be specified.
   */
  public static final String TEMP_DIR = "XML2CSV_TEMP_DIR";

  /**
   * Property Object to give some arguments 
   */
  private Properties mProperties = null;
  
  // Default delimiter is comma
  private char mDelimiter = ',';
  
  /**
   * BufferedWriter for output for Writer API
   */
  private BufferedWriter mOutWriter = null;
  
  /**
   * Records the charset chosen by init(OutputStream): UTF-8, or the platform default when UTF-8
   * cannot be used.
   */
  private String mEncoding = null;
  
  /**
   * SAX Parser
   */
  private SAXParser mSAXParser = null;
  
  /**
   * Current Element to be read XML 
   */
  private String mCurrentElementName = null;
  
  /**
   * Holds a file path String, a BufferedInputStream or a URL, depending on the constructor;
   * generate chooses how to read it by checking its runtime type.
   */
  private Object mXMLInput = null;

  /**
   * XDOTable to have field metadata and its data
   */
  private XDOTable mXDOTable = null;

  
  public XML2CSV(String xmlFile) throws IOException {
    init();
    mXMLInput = xmlFile;
  }

  public XML2CSV(InputStream xmlInStream) {
    init();
    mXMLInput = new BufferedInputStream(xmlInStream);
  }

  public XML2CSV(URL xmlURL) {
    init();
    mXMLInput = xmlURL;
  }


  /**
   * Sets up the SAX parser with this object as its document handler.
   */
  private void init() {
    // One table per instance: its keys are the column names and its values are the cells of the
    // row currently being built.
    mXDOTable = new XDOTable();
    
    mSAXParser = new SAXParser();
    // Registering this object is what drives the conversion, because every SAX callback below
    // writes to the table or the output.
    mSAXParser.setDocumentHandler(this);
      
    Logger.log("Oracle XML Parser version ::: "+mSAXParser.getReleaseVersion(), Logger.STATEMENT);

  
    // Set dummy DTD
	mSAXParser.setDoctype(FPUtil.getDummyDTD());
      
    // Validation mode should be false.
    mSAXParser.setValidationMode(false);

    // Schema validation mode should be false.
    mSAXParser.setSchemaValidationMode(false);

  }

  private void init(OutputStream outStream) {
    try{
      // UTF-8 is tried first so that multibyte text survives in the output.
      mOutWriter = 
        new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));
      mEncoding = "UTF-8";
	}catch(UnsupportedEncodingException uee){
      // Fallback path: the writer uses the platform default charset, which may not be able to
      // represent all characters.
      mEncoding = System.getProperty("file.encoding");
      mOutWriter =
          new BufferedWriter(new OutputStreamWriter(outStream));

      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("UTF-8 encoding can't be used to recompose XML data.");
      logBuffer.append('\r');
      logBuffer.append(mEncoding);
      logBuffer.append(" is used, instead. This can cause multibyte corruption.");
      Logger.log(logBuffer.toString(), Logger.ERROR);
	}

  }


  /**
   * The properties are read only when generate runs, so they must be set before it is called.
   */
  public void setConfig(Properties props) {
    this.mProperties = props;
  }  
  
  /**
   * Reads the custom delimiter from the properties, if one is given.
   */
  private void checkCustomDelimiter() throws XDOException {

    // generate later calls getProperty on mProperties without a null check, so an empty set is
    // created here when none was given.
    if(mProperties == null) {
      mProperties = new Properties();
    }
    
    try {
      String delimiterValue = 
                mProperties.getProperty(DELIMITER_CHAR);
      if(delimiterValue != null) { // if this is null, default delimiter is used.
        // Only the first character is used, so ":;" gives ':'. An empty value makes charAt throw;
        // the error is logged below and the current delimiter is kept.
        this.mDelimiter = delimiterValue.charAt(0);
      }
    } catch(Throwable t) {
      Logger.log("Incorrect Delimiter value is specified.", Logger.ERROR);
    }
  }


  public void generate(String csvFile) throws IOException, XDOException {
    FileOutputStream outStream = null;
    try{
      // The stream is closed once after a successful generate and again in finally; the second
      // close is wrapped so that any exception it throws is ignored.
      outStream = new FileOutputStream(csvFile);
      generate(outStream);
      outStream.close();
	} catch(IOException e) {
      throw e;
    } catch(XDOException e) {
      throw e;
    } finally {
      try{
        if(outStream != null) {
          outStream.close();
        }
      } catch(Exception e) {
      }

      outStream = null;
      
    }
    
  }

  
  public void generate(OutputStream csvOutStream) throws IOException, XDOException {
    FileInputStream fis = null;
    FileInputStream tmpfis = null;
    FileInputStream xmlfis = null;
    FileOutputStream tmpfos = null;
    try {
      checkCustomDelimiter();

      // The writer has to exist before parsing starts, because endElement writes to it.
      init(csvOutStream);
      String flatElement = this.mProperties.getProperty(FLAT_ELEMENT);
      // Without a flat element, the input is parsed exactly as given.
      if(flatElement == null) {
        if(mXMLInput instanceof InputStream) {
          mSAXParser.parse((InputStream)mXMLInput);
        } else if(mXMLInput instanceof URL) {
          mSAXParser.parse((URL)mXMLInput);
        } else if(mXMLInput instanceof String) {
          fis = new FileInputStream((String)mXMLInput);
          BufferedInputStream inputStream = new BufferedInputStream(fis);
          mSAXParser.parse(inputStream);
          inputStream.close();
        }
      } else {
        // A value containing only whitespace, such as " ", is passed to the flattener as null.
        flatElement = (flatElement.trim().equals("") ? null:flatElement);
        InputStream rawInputStream = null;

        if(mXMLInput instanceof InputStream) {
          rawInputStream = new BufferedInputStream((InputStream)mXMLInput);
        } else if(mXMLInput instanceof String) {
          xmlfis = new FileInputStream((String)mXMLInput);
          rawInputStream = new BufferedInputStream(xmlfis);
        } else if(mXMLInput instanceof URL) {
          rawInputStream = new BufferedInputStream(((URL)mXMLInput).openStream());
        }

        String tmpDir = this.mProperties.getProperty(TEMP_DIR);
        // A missing or nonexistent TEMP_DIR falls back to the JVM's java.io.tmpdir.
        if(tmpDir == null || !(new File(tmpDir).exists())) {
          tmpDir = System.getProperty("java.io.tmpdir");
        }
        // Flattening happens in two passes: the XMLFlattener writes the flattened XML to this
        // temporary file, and the file is then parsed like any other input.
        File tmpFile = TmpFile.createTmpFile("flatten.", ".xml", tmpDir);
        
        tmpfos = new FileOutputStream(tmpFile);
        BufferedOutputStream rawOutputStream = new BufferedOutputStream(tmpfos);

        XMLFlattener xmlFlattener = new XMLFlattener(rawInputStream);
        xmlFlattener.outputFlatXML(rawOutputStream, flatElement);

        // Closing the output flushes the buffered bytes to disk before the file is reopened for
        // reading.
        rawOutputStream.close();
        rawInputStream.close();

        tmpfis = new FileInputStream(tmpFile);
        BufferedInputStream inputFlattenedStream = new BufferedInputStream(tmpfis);
        mSAXParser.parse(inputFlattenedStream);

        inputFlattenedStream.close();
        // The temporary file is removed only after the flattened copy has been parsed.
        tmpFile.delete();
      }

    } catch(Throwable t) {
      // Every failure, including I/O and SAX errors, reaches the caller as an XDOException.
      throw new XDOException(t);
    } finally {
      try{
        if(fis != null) {
          fis.close();
        }
        if(xmlfis != null) {
          xmlfis.close();
        }
        if(tmpfis != null) {
          tmpfis.close();
        }
        if(tmpfos != null) {
          tmpfos.close();
        }
      } catch(Exception e) {
      }

      fis = null;
      xmlfis = null;
      tmpfis = null;
      tmpfos = null;
    }
    
  }
  

  // Override
  public void startDocument() {
  }

  // Override
  public void endDocument() throws SAXException {
    try{
      // Only flushes; the caller's stream stays open and belongs to the caller.
      mOutWriter.flush();
	} catch(IOException ioe) {
      throw new SAXException(ioe);
    }
  }

  /**
   * Counts ROW elements nested inside the outer row, so that only the closing tag of the outer ROW
   * writes a line.
   */
  private int mRowDepth = 0;
  /**
   * Text collected for the current element; null when no text has been seen since the last value
   * was stored.
   */
  private StringBuffer mCDLevelBuffer = null;
  /**
   * Non-null exactly while an outer ROW is open; the callbacks use it as an "inside a row" flag.
   */
  private StringBuffer mRowLevelBuffer = null;
  /**
   * Non-null until the first row ends; while it is non-null, new element names are added as
   * columns.
   */
  private StringBuffer mHeaderBuffer = new StringBuffer();

  // Override
  public void startElement(String name, AttributeList attributes) throws SAXException {

    // characters reads this name so that it can ignore text placed directly under the outer ROW.
    mCurrentElementName = name;

    // ROW tag happens
    if(ROW.equalsIgnoreCase(name)) {

      // A ROW inside an open row does not start a new line; its child elements add values to the
      // current row.
      if(mRowLevelBuffer != null) {
        // Nested ROW tag: only the nesting depth is counted,
        // its values are added to the current row.
        mRowDepth ++;
      } else {
        mRowLevelBuffer = new StringBuffer();
      }

      return ;
    }

    // Normal Element comes in here
    if(mRowLevelBuffer != null && mHeaderBuffer != null) {

      // Columns come from the first row only. If row 1 has EMPNO and ENAME and row 2 also has JOB,
      // JOB is never given a column.
      if(!mXDOTable.containsKey(mCurrentElementName)) {
        mXDOTable.addFieldInfo(mCurrentElementName, "");
      }
        
      // Separators go only between names, so the first name has no leading delimiter.
      if(mHeaderBuffer.length() != 0) {
        mHeaderBuffer.append(mDelimiter);
      }
      mHeaderBuffer.append(name);
    }
  }


  private boolean mShowHeader = true;

  /**
   * If header row should appear, set true to this method.
   */
  public void displayHeader(boolean showHeader) {
    mShowHeader = showHeader;
  }

  // Override
  public void endElement(String name) throws SAXException {
    try{
    if(ROW.equalsIgnoreCase(name)) {
      // Closing a nested ROW only lowers the depth; it writes no output.
      if(mRowDepth > 0) {
        mRowDepth --;
        return ;
      }

      // The header is written once, before the first data line, and only when displayHeader has
      // not turned it off.
      if(mHeaderBuffer != null && mShowHeader) {
        mOutWriter.write(generateHeader());
        mOutWriter.newLine();
      }
      // Setting this to null stops column collection for every later row and prevents a second
      // header.
      mHeaderBuffer = null;
      

      // Close ROW Tag
      mOutWriter.write(generateRow());
      // The line written is built from the table values, so its cells follow the header's column
      // order, not the order of the elements in the row.
      mOutWriter.newLine();

      mRowLevelBuffer = null;

      // Clearing the values means an element missing from the next row produces an empty cell
      // instead of repeating the old value.
      removeValue();

    } else {
      if(mRowLevelBuffer != null) {

        String eachCell;
        
        if(mRowLevelBuffer.length() != 0){
          mRowLevelBuffer.append(mDelimiter);
        }

        // An element with no text leaves its cell as "", the value set at column creation or by
        // removeValue.
        if(mCDLevelBuffer != null) {
          eachCell = escapeSpecialChars(mCDLevelBuffer.toString().trim());
          mRowLevelBuffer.append(eachCell);

          // A name that is not a column gives -1 and its value is dropped; a repeated name
          // overwrites the earlier value, so the last one wins.
          int index = mXDOTable.getKeys().indexOf(name);
          if(index != -1) {
            mXDOTable.getValues().setElementAt(eachCell, index);
          }

          // Resetting here keeps this text out of the next element's value.
          mCDLevelBuffer = null;
        }
      }
    }
	} catch(IOException ioe) {
      throw new SAXException(ioe);
    }

  }

  /**
   * Joins the column names in the order they were first seen, with the delimiter between them.
   */
  private String generateHeader() {
    StringBuffer headerBuffer = new StringBuffer();
    Vector headerNames = mXDOTable.getKeys();
    int size = headerNames.size();
    for(int i = 0; i < size; i++) {
      if(i != 0) {
        headerBuffer.append(mDelimiter);
      }
      headerBuffer.append((String)headerNames.get(i));
    }
    return headerBuffer.toString();
  }

  /**
   * Joins the current cell values in the same order as the header.
   */
  private String generateRow() {
    StringBuffer rowBuffer = new StringBuffer();
    Vector values = mXDOTable.getValues();
    int size = values.size();
    for(int i = 0; i < size; i++) {
      if(i != 0) {
        rowBuffer.append(mDelimiter);
      }
      rowBuffer.append((String)values.get(i));
    }
    return rowBuffer.toString();
  }
  
  /**
   * Sets each value to "" but keeps every column, so the header and rows keep the same width.
   */
  private void removeValue() {
    Vector values = mXDOTable.getValues();
    int size = values.size();
    for(int i = 0; i < size; i++) {
      values.setElementAt("", i);
    }
  }

  /**
   * Quoting example: the text He said "hi" contains a space and quotes, so each quote is doubled
   * and the whole value is wrapped, giving "He said ""hi""". Any character at or below a space,
   * including tab and newline, or the delimiter itself also forces quotes.
   */
  private String escapeSpecialChars(String data) {
    try {
      StringBuffer dataBuffer = new StringBuffer();
      int length = data.length();

      boolean needDoubleQuotes = false;
      for(int i = 0; i < length; i++) {
        char ch = data.charAt(i);
        if(ch == '"') {
          dataBuffer.append('"'); // '"' requires to be escaped by '"'
          needDoubleQuotes = true;
        } else if(ch <= ' '|| ch == mDelimiter) { // delimiter or white space needs to be quoted.
          needDoubleQuotes = true;
        }
        dataBuffer.append(ch); // always append the character
      }

      if(needDoubleQuotes) {
        StringBuffer resultBuffer = new StringBuffer();
        resultBuffer.append('"');
        resultBuffer.append(dataBuffer);
        resultBuffer.append('"');

        return resultBuffer.toString();
      }
      return dataBuffer.toString();
      
    } catch(Throwable t) {
      Logger.log("Special Character handling is inturrupted.", Logger.STATEMENT);
    }
    // If anything fails during escaping, the unescaped text is returned.
    return data;
  }

  /**
   * SAX may deliver one element's text in several calls, so the text is appended rather than
   * replaced.
   */
  public void characters(char[] ch, int start, int length) throws SAXException {

    if(mRowLevelBuffer != null) {
      // Whitespace and other text directly under the outer ROW is skipped, because no cell belongs
      // to it.
      if(ROW.equalsIgnoreCase(mCurrentElementName) && mRowDepth == 0) {
        return ;
      }
      
      if(mCDLevelBuffer == null) {
        mCDLevelBuffer = new StringBuffer();
      }
      mCDLevelBuffer.append(new String(ch, start, length));
    }
  }
  
  // Constants
  private static final String ROW = "ROW";
  /**
   * Property key that switches generate to the flatten-then-parse path; its value names the
   * element passed to XMLFlattener.
   */
  public static final String FLAT_ELEMENT = "flat_element";



  // Override
  protected void finalize() {
  }



  /**
   * Runs the flatten path with a blank flat element, which becomes null, and a custom temporary
   * directory.
   */
  private static void test10() throws Throwable {
    String workdir = "D:/shared/xml2csv/";

    String inputXML = workdir + "VeteransReport2004.xml";
    String outputCSV = inputXML + ".flattened.csv";

    XML2CSV app = new XML2CSV(inputXML);

    Properties props = new Properties();
    props.setProperty(XML2CSV.FLAT_ELEMENT, " ");
    props.setProperty(XML2CSV.TEMP_DIR, "D:/shared/xml2csv/tmp");
    
    app.setConfig(props);
    
    app.generate(outputCSV);
  }

  /**
   * Converts with ':' as the delimiter.
   */
  private static void test9() throws Throwable {
    String workdir = "D:/shared/xml2csv/";

    String inputXML = workdir + "emp.xml";
    String outputCSV = inputXML + ".colon.csv";

    XML2CSV app = new XML2CSV(inputXML);

    Properties props = new Properties();
    props.setProperty(XML2CSV.DELIMITER_CHAR, ":");
    
    app.setConfig(props);
    
    app.generate(outputCSV);
  }

  /**
   * Converts a file using the default settings: a comma delimiter, a header line and no
   * flattening.
   */
  private static void test8() throws Throwable {
    String workdir = "D:/shared/xml2csv/";

    String inputXML = workdir + "emp.xml";
    String outputCSV = inputXML + ".csv";

    XML2CSV app = new XML2CSV(inputXML);
    
    app.generate(outputCSV);
  }

  private static void test7() throws Throwable {
    String workdir = "D:/shared/xml2csv/";

    String inputXML = workdir + "oraclequery_special_2.xml";
    String outputCSV = inputXML + ".csv";

    XML2CSV app = new XML2CSV(inputXML);
    
    app.generate(outputCSV);
  }

  
  private static void test6() throws Throwable {
    String workdir = "D:/shared/xml2csv/";

    String inputXML = workdir + "big.xml";
    String outputCSV = inputXML + ".csv";

    XML2CSV app = new XML2CSV(inputXML);
    
    app.generate(outputCSV);
  }

  
  /**
   * Writes a large ROWSET sample for volume testing; the num attribute on each ROW is ignored by
   * this handler, because attributes are never read.
   */
  private static void generateBigXML() throws Throwable {
    FileWriter writer = null;
    try {
      String workdir = "D:/temp/testcases/xml2csv/";

      String bigXML = workdir + "big.xml";
      writer = new FileWriter(bigXML);
      BufferedWriter out = new BufferedWriter(writer);

      out.write("<?xml version = '1.0'?>");out.newLine();
      out.write("<ROWSET>");out.newLine();

      // The loop runs for i = 1 through 999,999, so the file holds 999,999 rows of eight fields
      // each.
      for(int i = 1; i < 1000000; i++) {

        String number = Integer.toString(i);
      
        out.write("<ROW num=\"");
        out.write(number);
        out.write("\">");out.newLine();
          out.write("<EMPNO>");out.write(number);out.write("</EMPNO>");out.newLine();
          out.write("<ENAME>SMITH</ENAME>");out.newLine();
          out.write("<JOB>CLERK</JOB>");out.newLine();
          out.write("<MGR>7902</MGR>");out.newLine();
          out.write("<HIREDATE>12/17/1980 0:0:0</HIREDATE>");out.newLine();
          out.write("<SAL>800</SAL>");out.newLine();
          out.write("<COMM>300</COMM>");out.newLine();
          out.write("<DEPTNO>20</DEPTNO>");out.newLine();
        out.write("</ROW>");out.newLine();
      }

      out.write("</ROWSET>");

      out.flush();
      out.close();
	} catch(Throwable t) {
      throw t;
	}finally {
      try {
        if(writer != null) {
          writer.close();
        }
      } catch(Exception e) {
      }

      writer = null;
    }

  }
  

  
  /**
   * Converts the same kind of input with the header line turned off through displayHeader(false).
   */
  private static void test5() throws Throwable {
    String workdir = "D:/temp/testcases/xml2csv/";

    String inputXML = workdir + "oraclequery_special.xml";
    String outputCSV = inputXML + ".noheader.csv";

    XML2CSV app = new XML2CSV(inputXML);
    app.displayHeader(false);
    
    app.generate(outputCSV);
  }
  
  private static void test4() throws Throwable {
    String workdir = "D:/temp/testcases/xml2csv/";

    String inputXML = workdir + "oraclequery_special.xml";
    String outputCSV = inputXML + ".csv";

    XML2CSV app = new XML2CSV(inputXML);
    
    app.generate(outputCSV);
  }

  private static void test3() throws Throwable {
    String workdir = "D:/temp/testcases/xml2csv/";

    String inputXML = workdir + "oraclequery.xml";
    String outputCSV = inputXML + ".csv";

    XML2CSV app = new XML2CSV(inputXML);
    
    app.generate(outputCSV);
  }
  
}
