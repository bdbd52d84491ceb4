package oracle.xdo.common.pdf.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.FormInfoCollector;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.PDFWriter;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.object.Catalog;
import oracle.xdo.template.pdf.object.FPAnnot;
import oracle.xdo.template.pdf.object.FPFormField;
import oracle.xdo.template.pdf.object.Pages;
import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.util.ContentsUtil;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.VersionUtil;

/**
 * This class performs merging PDF documents stream.
 *
 */
public class PDFDocMerger
{
  public static final String RCS_ID =
    "$Header$";
  private OutputStream extraTemplate = null;


  /**
   * PDFUtility object to merge and write PDF objects
   * @see PDFUtility
   */
  private PDFUtility pdfConcat = null;

  /**
   * Hashtable containing page number information to be added to each
   * page in a PDF document merge
   */
  private Hashtable pageNumberTable = null;

  /*
   * indicates that the object must be re-initialized before merging
   */
  private boolean needInit = false;

  /**
   * FontPostfix tag for page number font
   */
  private int fontPostfix = 0;

  /**
   * FontStruct object temporarily stores page number attributes
   */
  private FontStruct fontStruct = null;

  private Type1FontDef type1FontDef = null;

  /**
   * FontController managing the fonts and required F||DICT / Resource entries.
   */
  private FontController fontFactory = null;

  /**
   * Hashtable of watermark attributes
   */
  private Hashtable mWatermarkTable = null;

  /**
   * Array of Hashtables of watermark attributes
   */
  private Hashtable[] mWatermarkTables = null;

  /**
   * Properties object securityTable contains PDF security settings.
   *
   *
   */
  private Properties mSecurityTable = null;

  /**
   * Temp directory to store a temporary files when merging and decrypting
   */
  private String mTmpDir = null;

  /**
   * Is FORM fields in input PDF's?
   * pdf-document-no-field: PROPERTY to set if fields does not exist in PDF
   * Input pdf's
   */
  private boolean mAreFields = true;

  /**
   * Arguments given at construction
   *
   */
  protected ArgumentStorage mArgs = null;

  /**
   * This Properties object stores font substitution property key-value pairs.
   *
   */
  private Properties mFontSubProps = null;

  /**
   * Max size for the temp files used internally during the merge,
   * set through the "pdf-tempfile-max-size" property. -1 means not set.
   */
  private long mTempFileLimit = -1;

  /**
   *  ConfigurationParameters to configure watermark on PDF page, etc.
   *  - Propertyname: WATERMARK_TEXT_DEFAULT <br/>
   *  Default watermark text on PDF page
   *  - Propertyname: WATERMARK_TEXT <br/>
   *  watermark text on PDF page
   *  - Propertyname: WATERMARK_POSITION => <br/>
   *  watermark text start position on PDF page
   *  - Propertyname: WATERMARK_ANGLE => <br/>
   *  rotation of watermark
   *  - Propertyname: WATERMARK_COLOR => <br/>
   *  Color of watermark text
   *  - Propertyname: WATERMARK_TO => <br/>
   *  which page(s) to apply watermark
   *  - Propertyname: WATERMARK_FONT => <br/>
   *  Font name to use on watermark
   *  - Propertyname: WATERMARK_FONT_SIZE => <br/>
   *  font(watermark) size to use
   */

  public static String  WATERMARK_TEXT_DEFAULT = "bg.text.default.value";
  public static String  WATERMARK_TEXT	       = "bg.text.value";
  public static String  WATERMARK_POSITION     = "bg.text.start.pos";
  public static String  WATERMARK_ANGLE        = "bg.text.angle";
  public static String  WATERMARK_COLOR	       = "bg.text.color";
  public static String  WATERMARK_TO	       = "bg.where";
  public static String  WATERMARK_FONT         = "BaseFontName";
  public static String  WATERMARK_FONT_SIZE    = "FontSize";

  /**
   *  Merge Catalog Dests of all input PDFs
   */
  private boolean mMergeCatalogDests   = false;
  
  /**
   *  Remove the existing Outlines 
   */
  private boolean mRemoveExistingOutlines   = false;

  /**
   *  Hide BI Publisher version number
   */
  private boolean mHideBIPVersionNumber   = false;

  /**
   * Common initialization and default system configuration.
   */
  protected PDFDocMerger()
  {
    Logger.init();
    mWatermarkTable = new Hashtable(10);
    fontFactory = new FontController();
    type1FontDef = new Type1FontDef();
    mArgs = new ArgumentStorage();

    applyDefaultConfig();
  }

  /**
   * Constructor using OutputStream object.<br/> <br/>
   * Constructor initializes with InputStream objects and OutputStream object. <br />
   *<p>
   * Example <br />
   *</p>
   * <pre>
   *  // two input PDF's for merging is courses1.pdf and courses2.pdf,
   *  // one output PDF is coursesout.pdf.
   *  FileOutputStream fos = null;
   *  FileInputStream f1 = new FileInputStream("courses1.pdf");
   *  FileInputStream f2 = new FileInputStream("courses2.pdf");
   *
   *  // Array of InputStream  objects including two InputStream Objects which
   *  // points to courses1.pdf and courses2.pdf.
   *  InputStream docsArray[] = new InputStream[2];
   *  docsArray[0] = f1;
   *  docsArray[1] = f2;
   *
   *  // initialize OutputStream object pointing to coursesout.pdf
   *  // in the same directory of courses1.pdf and courses2.pdf
   *  fos = new FileOutputStream("coursesout.pdf");
   *  PDFDocMerger pdf = new PDFDocMerger(docsArray, fos);
   *
   *  // merge input PDF and generate output file(coursesout.pdf)
   *  pdf.mergePDFDocs();
   * </pre>
   *
   * @see  #processAndGetPDFParser()
   */
  public PDFDocMerger(InputStream[] inputStreams, OutputStream outputStream ) throws NullPointerException
  {
    this();

    try
    {
      int streamNumber = inputStreams.length;
      for(int i=0; i<streamNumber; i++ )
      {
        if(inputStreams[i] == null )
          throw new NullPointerException(i + "th inputStream is null");
      }


      if( outputStream == null )
        throw new NullPointerException("OuputStream is null");

      mArgs.inputStreams = inputStreams;
      mArgs.outputStream = outputStream;
    }
    catch(NullPointerException npe )
    {
      throw npe;
    }
    catch(Exception exc )
    {
      Logger.log(exc);
      needInit=true;
    }
  }

  /**
   * Constructor using File object. <br /><br />
   * Constructor initializes with input and output File objects. merge
   * <p>
   * Example <br />
   *</p>
   * <pre>
   * // two input PDF's for merging, courses1.pdf and courses2.pdf,
   * // one output PDF, coursesout.pdf.
   * File f1 = new File("C:\\template\\courses\\english\\courses1.pdf");
   * File f2 = new File("C:\\template\\courses\\english\\courses2.pdf");
   * File[] templates = {f1, f2};
   * File out = new File("C:\\template\\courses\\english\\coursesout.pdf");
   *
   * PDFDocMerger pdf = new PDFDocMerger(templates, out);
   *
   * // merge the input PDF's and generate output file
   * pdf.mergePDFDocs();
   * </pre>
   *
   * @param inputFiles   Array of the File objects to be merged
   * @param outputFile   File object to where the result of the merge to be saved
   * @throws NullPointerException
   */
    public PDFDocMerger( File[] inputFiles, File outputFile) throws NullPointerException
    {
      this();

      try
      {
        int streamNumber = inputFiles.length;
        for(int i=0 ;i<streamNumber; i++)
        {
          if(inputFiles[i] == null )
            throw new NullPointerException("The inputStreams[" + i + "] is null");
        }

        if( outputFile == null ) 
          throw new NullPointerException("outputFile is null");

        mArgs.inputFiles = inputFiles;
        mArgs.outputFile = outputFile;
      }
      catch(NullPointerException npe )
      {
        throw npe;
      }
      catch(Exception exc )
      {
        Logger.log(exc);
        needInit=true;
      }
    }

  /**
   * Constructs a PDFDocMerger object with input objects and output stream
   *
   * @param inputObjs Array of input objects. Can be one of the following:
   * <p>
   * java.io.File<br>java.net.URL
   * </p>
   * @param outputStream Output stream to generate the merged document
   * @throws NullPointerException If any of the input objects are null or the output stream is null
   */
  public PDFDocMerger(Object[] inputObjs, OutputStream outputStream)
    throws NullPointerException
  {
    this();

    try
    {
      int streamNumber = inputObjs.length;
      for(int i=0 ;i<streamNumber; i++)
      {
        if(inputObjs[i] == null )
          throw new NullPointerException(i + "th input object is null");
      }

      if( outputStream == null ) 
        throw new NullPointerException("OuputStream is null");

      mArgs.inputObjs = inputObjs;
      mArgs.outputStream = outputStream;
    }
    catch(NullPointerException npe )
    {
      throw npe;
    }
    catch(Exception exc )
    {
      Logger.log(exc);
      needInit=true;
    }
  }

  /**
   * Constructor that merges the specified PDF Objects.<br/> - The merged document
   * is stored in the first PDFParser object.<br/> - The merged document
   * can be retrieved using processAndGetPDFParser()<br/>
   *<p>
   * Example <br />
   *</p>
   * <pre>
   * // two input PDF's for merging, courses1.pdf and courses2.pdf
   * File f1 = new File("C:\\template\\courses\\english\\courses1.pdf");
   * File f2 = new File("C:\\template\\courses\\english\\courses2.pdf");
   * File[] templates = {f1, f2};
   *
   * PDFDocMerger pdf = new PDFDocMerger(templates);
   *
   * // merge the input PDF's in memory and retrieve the result
   * PDFParser mergedDoc = pdf.processAndGetPDFParser();
   * </pre>
   *
   * @param inputObjs   Array of the PDF documents to be merged. Can be one of the following:
   * <p>
   * java.io.File<br>java.net.URL
   * </p>
   * @throws NullPointerException 
   *
   * @see #processAndGetPDFParser()
   */
  public PDFDocMerger(Object[] inputObjs) throws NullPointerException
  {
    this();

    for(int i=0 ;i<inputObjs.length; i++)
    {
      if(inputObjs[i] == null )
        throw new NullPointerException("Input Object #" + i + "is null.");
    }

    mArgs.inputObjs = inputObjs;
  }

    /**
     * Construct a PDFDocMerger object with the specified PDFParser objects.<br/>
     * @param inputPDFParsers   Array of the PDF documents to be merged. You must
     * pass in each PDF as a PDFParser object.
     * @throws NullPointerException 
     *
     * @see #processAndGetPDFParser()
     */
  public PDFDocMerger(PDFParser[] inputPDFParsers) throws NullPointerException
  {
    this();

    for(int i=0 ;i<inputPDFParsers.length; i++)
    {
      if(inputPDFParsers[i] == null )
        throw new NullPointerException("Input PDFParser #" + i + "is null.");
    }

    mArgs.pdfParsers = inputPDFParsers;
  }

  /**
   * Read XDO default config file and return Properties
   * @return Properties
   */
  private Properties getDefaultSystemConfig()
  {
    Properties props = null;
    try
    {
      String defaultCoreConfigPath=ConfigLocation.getPath(ConfigLocation.CORE_CONFIG);
      if(defaultCoreConfigPath!=null && !"".equals(defaultCoreConfigPath))
      {
        props=ConfigReader.read(defaultCoreConfigPath,fontFactory.getLocale());
      }
    }
    catch(Exception exc)
    {
      Logger.log(exc);
    }
    catch(Throwable e)
    {
    }

    return props;
  }

  /**
   * returns TempDir
   * @return the temp directory, or null if not set
   */
  protected String getTempDir( )
  {
    return mTmpDir;
  }

  protected void applyDefaultConfig()
  {
    Properties defaultProps = getDefaultSystemConfig();
    setConfig(defaultProps, true);
  }

  /**
   * Performs actual merging of PDF documents
   * and returns a PDFParser object which represents the merged document.
   * @return PDFParser  <code>PDFParser</code> object representing the PDF stream merged.
   * @see PDFParser#getObjectStorage()
   * @see PDFParser#getObjectNumbers()
   */
  public PDFParser processAndGetPDFParser() throws XDOException
  {
    try
    {
      if(this.needInit)
      {
        String errorMessage =
            "PDFDocMerger needs to be initialized before calling processAndGetPDFParser()";

        Logger.log(errorMessage, Logger.ERROR);
        throw new XDOException(errorMessage);
      }

      getPDFUtility();
      generateMergedPDF();
      return pdfConcat.getConsolidatedDoc();
    }
    catch(Exception exc )
    {
      exc.printStackTrace();
      Logger.log(exc,Logger.STATEMENT);
      throw new XDOException(exc.toString());
    }
  }

  /**
   * Process PDF documents merging
   * @throws XDOException
   */
  public void process() throws XDOException
  {
    try
    {
      mergeDocs();
    }
    catch(Exception exc )
    {
      throw new XDOException(exc.toString());
    }
  }

  /**
   * Merges PDF documents
   * and saves the resulting document.<br/>
   * - This method can only be used to merge and generate file or
   * an output stream.<br/>
   * - To merge a PDF without generating a file, use the
   * <CODE>processAndGetPDFParser()</CODE> method.
   *
   * @see #processAndGetPDFParser()
   */
  public void mergePDFDocs() throws NullPointerException
  {
    try
    {
      mergeDocs();
    }
    catch(Exception exc )
    {
      Logger.log(exc);
    }
  }

    /**
     * Processes and Merges PDF documents and saves the resulting document.<br/>
     * - This method can only be used to merge and generate a file or
     * an output stream.<br/>
     * - To just merge a PDF without generating a file, use the <CODE>processAndGetPDFParser()</CODE>
     * method.
     *
     * @see #processAndGetPDFParser()
     */
  protected void mergeDocs() throws Exception
  {
    if( needInit ) 
    {
      Logger.log("PDFDocMerger needs to be initialized before calling mergePDFDocs()", Logger.ERROR);
      return;
    }

    try
    {
      getPDFUtility();
      generateMergedPDF();
      pdfConcat.writeOutput();
    }
    catch (Exception exc )
    {
      Logger.log(exc,Logger.STATEMENT);
      throw exc; // throw again
    }
    finally
    {
      //current Object replaced by new object for the next merging job
      clean();
    }
  }

  /**   Internal method to create PDFUtility Object based on user inputs
   */
  private void getPDFUtility() throws Exception
  {

      // user-specified temp directory
    if( mTmpDir!=null && (new File(mTmpDir)).exists() )
    {
      if( mArgs.inputStreams!= null  && mArgs.outputStream!= null)
      {
        pdfConcat = new PDFUtility( mArgs.inputStreams, mArgs.outputStream, mTmpDir, mTempFileLimit );
      }
      else if( mArgs.inputFiles!=null && mArgs.outputFile!=null )
      {
        pdfConcat = new PDFUtility( mArgs.inputFiles, mArgs.outputFile, mTmpDir, mTempFileLimit );
      }
      else if( mArgs.inputObjs!=null && mArgs.outputStream!=null )
      {
        pdfConcat = new PDFUtility( mArgs.inputObjs, mArgs.outputStream, mTmpDir, mTempFileLimit );
      }
      else if( mArgs.inputObjs!=null )
      {
        pdfConcat = new PDFUtility( mArgs.inputObjs, null, mTmpDir, mTempFileLimit );
      }
      else if( mArgs.pdfParsers!=null )
      {
        pdfConcat = new PDFUtility( mArgs.pdfParsers, mTmpDir, mTempFileLimit );
      }
    }
    else
    {
      // no user-specified temp directory
      if( mArgs.inputStreams!= null  && mArgs.outputStream!= null)
      {
        pdfConcat=new PDFUtility( mArgs.inputStreams, mArgs.outputStream, null, mTempFileLimit);
      }
      else if( mArgs.inputFiles!=null && mArgs.outputFile!=null )
      {
        pdfConcat=new PDFUtility( mArgs.inputFiles, mArgs.outputFile, null, mTempFileLimit);
      }
      else if( mArgs.inputObjs!=null && mArgs.outputStream!=null )
      {
        pdfConcat = new PDFUtility( mArgs.inputObjs, mArgs.outputStream, null, mTempFileLimit );
      }
      else if( mArgs.inputObjs!=null )
      {
        pdfConcat = new PDFUtility( mArgs.inputObjs, null, null, mTempFileLimit );
      }
      else if( mArgs.pdfParsers!=null )
      {
        pdfConcat = new PDFUtility( mArgs.pdfParsers, null, mTempFileLimit );
      }
    }
  }

  /* Internal Method to
  * - process PDF document merging
  * - set watermark, security if user configured
  */
  private void generateMergedPDF() throws Exception
  {
    if (pdfConcat != null)
    {
      pdfConcat.mergeCatalogDests(mMergeCatalogDests);
      pdfConcat.processFields(mAreFields);
      pdfConcat.processWithNoOut();
    }
    else
    {
      throw new NullPointerException("You can't call mergePDFDocs() twice without re-initialization");
    }

    PDFParser mergedPDF = pdfConcat.getConsolidatedDoc();
    
    
    oracle.xdo.template.pdf.util.FormUtil.modifyDocSummary(mergedPDF.getInfoKey(),
                                                           mergedPDF.getObjectStorage(),
                                                           (mHideBIPVersionNumber)?
                                                           "Oracle BI Publisher":
                                                           "Oracle BI Publisher 11.1.1.7.0");

    // Handling add pagenumber to whole MergedDocument
    if(fontStruct != null && !"0".equals(fontStruct.posX))
    {
      PDFObjectDictionary objectDictionary = new PDFObjectDictionary(mergedPDF);
      if(mergedPDF != null)
      {
        String fontBaseName = fontStruct.adobeType1FontName; // BaseFontName

        String fontName = FPUtil.getAvailableFontName(mergedPDF);

        Vector objectNumbers = mergedPDF.getObjectNumbers();
        Integer encKey = FormUtil.getNextObjectNo(objectNumbers);
        FormUtil.addNewObject(type1FontDef.getEncodingDef(encKey.toString()),objectDictionary );

        Integer fontKey = FormUtil.getNextObjectNo(objectNumbers);
        String fontContents = type1FontDef.getFontDef(fontBaseName, fontName, fontKey.toString());
        FormUtil.addNewObject(fontContents, objectDictionary );


        Hashtable pageNumberTable = new Hashtable();
        pageNumberTable.put("BaseFontName", fontBaseName); // Adobe Type1 Font name
        pageNumberTable.put("FontName", fontName );	 // Original font name
        pageNumberTable.put("FontSize", new Float(fontStruct.fontSize) );
        pageNumberTable.put("FieldValue", fontStruct.initialValue ); // Initial PageNumber value
        pageNumberTable.put("pageNumberStartIdx", fontStruct.startPageIdx );
        pageNumberTable.put("FontKey", fontKey); // Font Object Number
        String[] pageNumberStCoord = { "0", "0"};
        pageNumberStCoord[0] = fontStruct.posX;
        pageNumberStCoord[1] = fontStruct.posY;

        pageNumberTable.put("pageNumberStartPos", pageNumberStCoord );
        mergedPDF.getContentsUtil().addPageNumbers(pageNumberTable);
      }
    }

    ContentsUtil contentsUtil = mergedPDF.getContentsUtil();
    
    // add watermark, to include embedding TTF font
    if(mWatermarkTables!=null)
    {
      mWatermarkTables = convertTypes(mWatermarkTables);
      Vector pageKeys = 
        FPUtil.mapFontFromConfig(mFontSubProps, fontFactory, mergedPDF);

      contentsUtil.setFontController(fontFactory);

      int size = mWatermarkTables.length;
      for(int j=0; j<size; j++)
      {
        if(mWatermarkTables[j]!=null)
          contentsUtil.setWaterMark(mWatermarkTables[j], pageKeys);
      }

      FPUtil.embedSubsetTTF(mergedPDF.getPDFObjectDictionary(), fontFactory);
    }
    else if(mWatermarkTable.size()>0)
    {
      Vector pageKeys = 
        FPUtil.mapFontFromConfig(mFontSubProps, fontFactory, mergedPDF);

      contentsUtil.setFontController(fontFactory);
      contentsUtil.setWaterMark(mWatermarkTable, pageKeys);

      FPUtil.embedSubsetTTF(mergedPDF.getPDFObjectDictionary(), fontFactory);
    }

    // add security info
    if(mSecurityTable!=null&&mSecurityTable.size()>0)
    {
      String pdf_security = (String)mSecurityTable.get("pdf-security");

      if( "true".equalsIgnoreCase(pdf_security) || pdf_security == null)
        contentsUtil.setSecurity(mSecurityTable);
    }
  }

  /**
   * release resources associated with this object.
   */
  public void clean()
  {
    // destroy fonts to clean up files
    try
    {
      fontFactory.cleanup();
    }
    catch(Exception exc)
    {
      // no logging here....
    }
    fontFactory = null;

    pageNumberTable = null;

    pdfConcat = null;

    needInit=true;

    mTmpDir = null;
    mSecurityTable=null;
  }

  /**
   * set X-Y coordinates for displaying page numbers.<br/>
   * positive values are interpreted relative to the bottom left
   * corner of the page.
   *
   * @param posX X coordinate of page number. '0' means left edge.
   * @param posY Y coordinate of page number. '0' means bottom edge.
   */
  public void setPageNumberCoordinates( float posX, float posY)
  {
    if(fontStruct == null)
      fontStruct = new FontStruct();

    fontStruct.posX = Float.toString(posX);
    fontStruct.posY = Float.toString(posY);
  }

  /**
   * set font information for page number display.
   * Base 14 Adobe Type 1 font is supported.
   *
   *<p>
   * adobeType1FontName:<br />
   *</p>
   * <ul>
   * <li>Courier</li>
   * <li>Courier-Bold</li>
   * <li>Courier-Oblique</li>
   * <li>Courier-BoldOblique</li>
   * <li>Helvetica</li>
   * <li>Helvetica-Bold</li>
   * <li>Helvetica-Oblique</li>
   * <li>Helvetica-BoldOblique</li>
   * <li>Times-Roman</li>
   * <li>Times-Bold</li>
   * <li>Times-Italic</li>
   * <li>Times-BoldItalic</li>
   * <li>Symbol</li>
   * <li>ZapfDingbats</li>
   * </ul>
   *
   *
   * @param adobeType1FontName  Adobe Base 14 Type 1 Font
   * @param fontSize Font Point Size of page number display.
   */
  public void setPageNumberFontInfo(String adobeType1FontName, float fontSize)
  {
    if(fontStruct==null)
      fontStruct = new FontStruct();

    if(fontFactory.isAdobeType1Font(adobeType1FontName))
      fontStruct.adobeType1FontName = adobeType1FontName;
    else
      fontStruct.adobeType1FontName ="Helvetica";

    fontStruct.fontSize = fontSize;
  }

  /**
   * Sets the pageNumber to be drawn on the every page.
   *
   * @param initialValue pagenumber to start numbering from.(1 = first page)
   * @exception IllegalArgumentException If the pageNumber has incorrect integer form.
   */
  public void setPageNumberValue(int initialValue) throws IllegalArgumentException
  {
      setPageNumberValue(initialValue, 1);
  }

  /**
   * Sets the pageNumber to be drawn on the given pageNumber.
   *
   * @param initialValue  pagenumber to start numbering from.(1 = first page)
   * @param startPageIndex  the first page number to print the pageNumber.
   * @exception IllegalArgumentException If the arguments are invalid
   */
  public void setPageNumberValue(int initialValue, int startPageIndex) throws IllegalArgumentException
  {
    if(fontStruct==null)
      fontStruct = new FontStruct();

    try
    {
      fontStruct.initialValue = Integer.toString(initialValue);
      if( startPageIndex <= 0 )
        throw new IllegalArgumentException("The startPageIndex argument can't be less or equal to 0");
      else
        fontStruct.startPageIdx = Integer.toString(startPageIndex-1);
    }
    catch(Exception exc)
    {
      throw new IllegalArgumentException("The arguments are invalid");
    }
  }

  /**
   * set page number format, font info, x-y coordinates, and initial value
   * from a sample PDF. all pages in the resulting
   * merged document will have page numbering
   * in the same format and location.
   *
   * @param inStream inputStream of PDF file containing background source.
   *
   * @see #setPageNumberCoordinates(float, float)
   * @see #setPageNumberFontInfo(String, float)
   * @see #setPageNumberValue(int)
   *
   */
  public void setBackground(InputStream inStream) throws NullPointerException
  {
    try
    {
      if(inStream == null)
        throw new NullPointerException("The background InputStream is null");

      PDFParser tempParser = new PDFParser(inStream);
      FormInfoCollector formCollector = tempParser.getFormCollector();
      pageNumberTable = (Hashtable)formCollector.getFieldInfo().get("@pagenum@");

      if(pageNumberTable!=null)
      {
        fontStruct = new FontStruct();

        Vector widgetKeys = (Vector)pageNumberTable.get("WidgetKeys");
        Integer widgetKey = (Integer)widgetKeys.elementAt(0);

        String[] coord = FormUtil.getRectangle(FormUtil.getRectArray(widgetKey, tempParser.getObjectStorage()) );
        fontStruct.posX = coord[0];
        fontStruct.posY = coord[1];

        String fontBaseName = (String)pageNumberTable.get("BaseFontName"); // BaseFont Name
        String initialValue = (String)pageNumberTable.get("FieldValue"); // initial value

        if(initialValue != null)
          fontStruct.initialValue =  initialValue;

        if( fontFactory.isAdobeType1Font(fontBaseName))
          fontStruct.adobeType1FontName = fontBaseName;
        else
          fontStruct.adobeType1FontName ="Courier";	// Default Base 14 output

        Integer fontSize = (Integer)pageNumberTable.get("FontSize"); // Font Point Size

        if(fontSize.intValue()==0)
          fontStruct.fontSize =  10;	 // Default font point size = 10
        else
          fontStruct.fontSize =  (float)fontSize.intValue();
      }

      tempParser.clean();
    }
    catch(FatalException fe)
    {
      Logger.log(fe);
    }
    catch(NullPointerException npe )
    {
      throw npe;
    }
    catch(Exception exc)
    {
      Logger.log(exc);
    }

  }

  /**
   * Set image watermark with input image.(JPG file)<br/>
   *
   * @param imageStream InputStream for watermark image.
   * @param rectangleCoords Coordinates of image watermark<br/>
   * This could be null. In this case, coordinates of image should
   * be specified in config file.
   */
  public void setImageWatermark(InputStream imageStream,float[] rectangleCoords)
  {
    mWatermarkTable.put("bg.Image.Value", imageStream);
    mWatermarkTable.put("bg.image.coords", rectangleCoords);
  }

  /**
   * Set DEFAULT text watermark data.<br />
   * : default text watermark is only used when
   * no text watermark data is specified in separated Watermark struct.<br />
   * : overridden by {@link #setTextWatermark(String,float,float) setTextWatermark}
   * method<br/>
   * <p>
   * Example <br />
   *</p>
   * <pre>
   * pdf.setTextWatermark("Sample Text Watermark", 100, 200);
   * pdf.setTextWatermarkFont("Helvetica-Bold",20);
   * pdf.setTextWatermarkAngle(45);
   * pdf.setTextWatermarkColor(1f, 0.5f, 0.25f);
   *
   * // default watermark never drawn since
   * // text watermark data is already set
   * pdf.setTextDefaultWatermark("Default Watermark");
   * </pre>
   *
   * @param watermarkText text watermark
   * @see #setTextWatermark(String, float, float)
   */
  public void setTextDefaultWatermark(String watermarkText)
  {
    mWatermarkTable.put("bg.text.default.value", watermarkText);
  }

  /**
   * set text watermark data<br />
   * : overrides default text watermark data, which
   * can be set in
   * {@link #setTextDefaultWatermark(String) setTextDefaultWatermark}
   *
   * @param watermarkText text watermark data
   * @param startX X coordinate of the watermark start position
   * @param startY Y coordinate of the watermark start position
   */
  public void setTextWatermark(String watermarkText,
                               float startX, float startY )
  {
    mWatermarkTable.put("bg.text.value", watermarkText);
    float[] startPos = {startX, startY};
    mWatermarkTable.put("bg.text.start.pos", startPos);
  }

  /**
   * This method sets the watermark font name and font size
   *
   * <p>
   * Adobe Base 14 fonts
   * </p>
   * <ul>
   * <li>Courier</li>
   * <li>Courier-Bold</li>
   * <li>Courier-Oblique</li>
   * <li>Courier-BoldOblique</li>
   * <li>Helvetica</li>
   * <li>Helvetica-Bold</li>
   * <li>Helvetica-Oblique</li>
   * <li>Helvetica-BoldOblique</li>
   * <li>Times-Roman</li>
   * <li>Times-Bold</li>
   * <li>Times-Italic</li>
   * <li>Times-BoldItalic</li>
   * <li>Symbol</li>
   * <li>ZapfDingbats</li>
   * </ul>
   *
   * @param fontName BaseFontName for watermark text
   * @param fontSize font size of watermark text
   */
  public void setTextWatermarkFont(String fontName, int fontSize )
  {
    mWatermarkTable.put("BaseFontName", fontName);
    mWatermarkTable.put("FontSize", new Integer(fontSize));
  }

  /**
   * Sets the page number to put watermark
   *
   * @param pageIndex  pagenumber to put watermark(1 = first page)(0: all pages)
   */
  public void setWatermarkTo(int pageIndex)  throws IllegalArgumentException
  {
    try
    {
      pageIndex--;

      if( pageIndex < -1 )
        throw new IllegalArgumentException("The pageIndex argument can't be less or equal to 0");
      else
        mWatermarkTable.put("bg.where", new Integer (pageIndex) );
    }
    catch(Exception exc)
    {
      throw new IllegalArgumentException("The arguments are invalid");
    }
  }
  
    /**
     * Set advanced watermarks info
     */
  public void setWatermarks(Hashtable[] watermarks)
  {
    this.mWatermarkTables = watermarks;
  }

    /**
     * formats the watermark values into the formats used internally
     */
  private Hashtable[] convertTypes(Hashtable[] watermarks)
  {
    if(watermarks==null|watermarks.length==0)
      return watermarks;

    int size = watermarks.length;
    for(int i=0; i<size; i++)
    {
      try
      {
        if(watermarks[i].get(WATERMARK_TEXT) == null &&
           watermarks[i].get(WATERMARK_TEXT_DEFAULT) == null )
        {
          // no watermark
          watermarks[i] = null;
        }
        else
        {
          try
          {
            // position
            String startPos = (String)watermarks[i].get(
                WATERMARK_POSITION);

            if(startPos != null && !"".equals(startPos))
            {
              StringTokenizer tokenizer = new StringTokenizer(startPos, ",");
              int tokenNum = tokenizer.countTokens();
              float[] pos = new float[2];

              if(tokenNum == 2)
              {
                pos[0] = VersionUtil.parseFloat(tokenizer.nextToken().trim());
                pos[1] = VersionUtil.parseFloat(tokenizer.nextToken().trim());
              }
              else
              {
                pos[0] = 0f;
                pos[1] = 0f;
              }

              watermarks[i].put(WATERMARK_POSITION, pos );
            }
          }
          catch(Exception exc)
          {
            Logger.log(this, "watermark position is specified incorrectly.", Logger.STATEMENT);
            Logger.log(this, exc, Logger.STATEMENT);
          }

          try
          {
            // color
            String watermarkColor = (String)watermarks[i].get(
                WATERMARK_COLOR);

            if(watermarkColor != null)
            {
              StringTokenizer tokenizer = new StringTokenizer(watermarkColor, ",");
              int tokenNum = tokenizer.countTokens();

              if(tokenNum == 3)
              {
                float[] color = new float[3];
                color [0] = VersionUtil.parseFloat(tokenizer.nextToken().trim());
                color [1] = VersionUtil.parseFloat(tokenizer.nextToken().trim());
                color [2] = VersionUtil.parseFloat(tokenizer.nextToken().trim());
                
                watermarks[i].put(WATERMARK_COLOR, color);
              }
            }
          }
          catch(Exception exc)
          {
            Logger.log(this, "watermark color is specified incorrectly.", Logger.STATEMENT);
            Logger.log(this, exc, Logger.STATEMENT);
          }

          try
          {
            // watermark_to
            String watermarkTo = (String)watermarks[i].get(
                WATERMARK_TO);

            if(watermarkTo != null)
            {
              int value = Integer.parseInt(watermarkTo);

              if( value >= 0)
              {
                watermarks[i].put(WATERMARK_TO, new Integer(--value));
              }
            }
          }
          catch(Exception exc)
          {
            Logger.log(this, "watermark_to is specified incorrectly.", Logger.STATEMENT);
            Logger.log(this, exc, Logger.STATEMENT);
          }

          try
          {
            // watermark font size
            String watermarkFontSize = (String) watermarks[i].get(
                WATERMARK_FONT_SIZE);

            if(watermarkFontSize != null)
              watermarks[i].put(WATERMARK_FONT_SIZE, new Integer(watermarkFontSize));
          }
          catch(Exception exc)
          {
            Logger.log(this, "watermark font size is specified incorrectly.", Logger.STATEMENT);
            Logger.log(this, exc, Logger.STATEMENT);
          }
        }
      }
      catch(Exception exc)
      {
        Logger.log("Watermark value setting is incorrect, thus, it's not drawn",Logger.EXCEPTION);
        Logger.log(this,exc);
      }
    }

    return watermarks;
  }

  /**
   * Sets the text watermark rotation angle,<br />
   * in degrees, with range 0 to 360.
   *
   * @param angDeg angle of rotation for watermark text
   */
  public void setTextWatermarkAngle(int angDeg)
  {
    mWatermarkTable.put("bg.text.angle", Integer.toString(angDeg));
  }

  /**
   * Set pdf text watermark color.<br/>
   *
   * @param red,green,blue RGB elements of text color.
   */
  public void setTextWatermarkColor(float red, float green, float blue)
  {
    float[] textColor = {red, green, blue};
    mWatermarkTable.put("bg.text.color", textColor);
  }

  /**
   * Set the Locale used by the font controller.
   *
   * @param locale LocaleString.
   */
  public void setLocale(String locale)
  {
    fontFactory.setLocale(locale);
  }

  /**
   * Set the Locale used by the font controller.
   *
   * @param locale Locale object of current session.
   */
  public void setLocale( Locale locale)
  {
    setLocale(LocaleUtil.getLocaleString(locale));
  }

  /**
   * Set configuration key-value pairs
   *
   * - Propertyname: pdf-document-no-field <br/>
   * - Propertyname: remove-pdf-fields <br/>
   * PROPERTY to set if fields does not exist in PDF Input pdf's<br/>
   * PDF fields no existence: true<br/>
   * Unit: Boolean String, "true" or "false"<br/>
   * Type: String<br/>
   * - Propertyname: system-temp-dir <br/>
   * Temp directory to store a temporary files when merging and decrypting<br/>
   * - Propertyname: font-substitute... <br/>
   * FONT substitution properties<br/>
   * - Propertyname: pdf-tempfile-max-size <br/>
   * max size of the temp files used during merging<br/>
   * - Propertyname: pdf_merge_dests <br/>
   * Indicates to merge the /Dests dictionary in each input PDF doc<br/>
   * - Propertyname: remove-existing-outlines <br/>
   * indicates to remove the Outlines object from the first document<br/>
   * - Propertyname: hide-bip-version-number <br/>
   * do not include version number in the document info<br/>
   * - PDF security properties are stored and applied to the merged document.
   *
   * @see #setTextDefaultWatermark(String)
   * @see #setTextWatermark(String, float, float)
   * @see #setTextWatermarkFont(String, int)
   * @see #setTextWatermarkAngle(int)
   * @see #setTextWatermarkColor(float, float, float)
   *
   * @param propName property name for the configuration
   * @param propValue property value for the configuration
   */
  public void setConfig( String propName, String propValue)
  {
    setConfig(propName, propValue, false);
  }
  
  private void setConfig( String propName, String propValue, boolean systemDefault)
  {
    if(Logger.isEnabled(Logger.STATEMENT))
    {
      StringBuffer logBuffer = new StringBuffer();
      
      logBuffer.append("<=============> PDFDocMerger Properties list <=============>");
      logBuffer.append("PropKey : ");
      logBuffer.append(propName);
      logBuffer.append(" ------ ");
      logBuffer.append("PropValue : ");
      // security values may hold passwords
      logBuffer.append((propName != null && isSecurityProperty(propName)) ? "********" : propValue);
      
      Logger.log(logBuffer.toString(), Logger.STATEMENT);
    }
    
    if(propName != null && propValue != null)
    {
      if( "system-temp-dir".equalsIgnoreCase(propName))
      {
        // Temp directory to store a temporary files when merging
        if(mTmpDir == null || !systemDefault)
          mTmpDir = propValue;
      }
      else if("pdf-document-no-field".equalsIgnoreCase(propName) ||
              "remove-pdf-fields".equalsIgnoreCase(propName))
      {
        // Is PDF fields exist for each input PDF?
        if("true".equalsIgnoreCase(propValue))
          mAreFields = false;
        else
          mAreFields = true;
      }
      else if(isSecurityProperty(propName))
      {
        // adding security
        if(mSecurityTable == null)
          mSecurityTable = new Properties();

        mSecurityTable.put(propName, propValue);
      }
      else if(propName.startsWith("font-substitute"))
      {
        // FONT substitution property
        if(mFontSubProps==null)
          mFontSubProps = new Properties();
        mFontSubProps.put(propName,propValue);
      }
      else if("pdf-tempfile-max-size".equalsIgnoreCase(propName))
      {
        try
        {
          mTempFileLimit = Long.parseLong(propValue);
        }
        catch (Throwable t)
        {
          if(Logger.isEnabled(Logger.ERROR))
          {
            StringBuffer logBuffer = new StringBuffer();
            
            logBuffer.append("propName : ");
            logBuffer.append(propName);
            logBuffer.append(" , ");
            logBuffer.append("propValue : ");
            logBuffer.append(propValue);
            logBuffer.append(" is incorrect. Please specify it correctly.");
            
            Logger.log(logBuffer.toString(), Logger.ERROR);
          }
        }
      }
      else if("pdf_merge_dests".equalsIgnoreCase(propName))
      {
        mMergeCatalogDests = "true".equalsIgnoreCase(propValue);
      }
      else if("remove-existing-outlines".equalsIgnoreCase(propName))
      {
        mRemoveExistingOutlines = "true".equalsIgnoreCase(propValue);
      }
      else if("hide-bip-version-number".equalsIgnoreCase(propName))
      {
        mHideBIPVersionNumber = "true".equalsIgnoreCase(propValue);
      }
    }
  }

  private boolean isSecurityProperty(String propName)
  {
    return FPUtil.isEncryptionProperty(propName);
  }

  /**
   * Set configuration key-value pairs from a Hashtable.
   */
  public void setConfig( Hashtable properties )
  {
    if(properties == null)
      return;

    Enumeration propertyNames=properties.keys();
    while (propertyNames.hasMoreElements())
    {
      String propertyName=(String)propertyNames.nextElement();
      setConfig(propertyName,(String)properties.get(propertyName));
    }
  }
  
  /**
  * Set configuration key-value pairs from Properties.
  */
  public void setConfig( Properties properties)
  {
    setConfig(properties, false);
  }

  private void setConfig( Properties properties, boolean systemDefault)
  {
    if(properties == null)
      return;

    Enumeration propertyNames=properties.keys();
    while (propertyNames.hasMoreElements())
    {
      String propertyName=(String)propertyNames.nextElement();
      setConfig(propertyName,(String)properties.get(propertyName), systemDefault);
    }
  }

  /*
   * Command-Line function for PDFDocMerger.java
   *
   */
  public static void main( String args[] ) throws Exception
  {
    if( args.length < 4 )
    {
      Logger.log("The argument should be more than 4",Logger.ERROR);
      Logger.log("usage : java oracle.xdo.common.pdf.util.PDFDocMerger -tmp dir inputPDF1 inputPDF2 outputPDF",Logger.ERROR);
    }
    else
    {
      int inputLength = 0;
      int inputStartIdx = 0;
      String tmpDir = null;
      
      if( "-tmp".equalsIgnoreCase(args[0]))
      {
        tmpDir = args[1];
        inputLength = args.length-3;
        inputStartIdx = 2;
      }
      else
      {
        inputLength = args.length-1;
        inputStartIdx = 0;
      }

      File inputFiles[] = new File[inputLength];
      for(int i=0; i<inputLength; i++)
      {
        inputFiles[i] = new File(args[i+inputStartIdx]);
      }

      File outputFile = new File(args[args.length-1]);

      PDFDocMerger pdfMerger = new PDFDocMerger(inputFiles,outputFile);
      if( tmpDir!=null )
      {
        pdfMerger.setConfig("system-temp-dir", tmpDir);
      }

      pdfMerger.mergePDFDocs();
    }
  }

  class FontStruct
  {
    String posX = "0";
    String posY = "0";
    String adobeType1FontName = "Helvetica";
    float fontSize = (float)8;
    String initialValue = "1";
    String startPageIdx = "0";
  };

  /**
   * PDFUtility performs the merging functionality of PDF documents.<br/>
   * - INPUT PDF's can be InputStream, File, URL, or PDFParser.<br/>
   * - The OUTPUT can be OutputStream or File.<br/>
   */
  class PDFUtility
  {
    // ================ Datatypes for actual merging ============================
    private PDFParser[] mPDFParsers = null;
    private Hashtable mDestObjectStorage = null;
    private Vector mDestObjectNumbers = null;
    private Vector mDestAllocFlags = null;
    private Vector mDestReuseNumbers = null;
    private PDFObjectDictionary mDestObjectDictionary = null;
    private Hashtable mFieldInfo = null;
    private String mTempDirectory = null;

    private ArgumentStorage mArgs = null;
    private int mInputLength = 0;
    private boolean mAreFields = true;
    private long mTempFileMaxSize = -1L;
    private boolean mDoMergeCatalogDests = false;
    /**
     * Class constructor
     * @param pdfParsers PDFParser array of input PDF
     * @param tmpDir temporary directory to use during processing
     * @param tempFileMaxSize maximum size of temp file to use before defragmentation
     * @throws Exception
     */
    PDFUtility( PDFParser[] pdfParsers, String tmpDir, long tempFileMaxSize) throws Exception
    {
      this(tmpDir, tempFileMaxSize);
      mPDFParsers = pdfParsers;
      mInputLength = pdfParsers.length;

      FormInfoCollector formCollector = mPDFParsers[0].getFormCollector();
      mFieldInfo = formCollector.getFieldInfo();
      mDestObjectStorage = mPDFParsers[0].getObjectStorage();
      mDestObjectNumbers = mPDFParsers[0].getObjectNumbers();
      mDestAllocFlags = mPDFParsers[0].getAllocFlags();
      mDestReuseNumbers = mPDFParsers[0].getReuseNumbers();
      mDestObjectDictionary = new PDFObjectDictionary(mPDFParsers[0]);
      mArgs = new ArgumentStorage();
    }

      /**
       * Class constructor
       * @param pdfParsers PDFParser array of input PDF
       * @param outputStream OutputStream object of output PDF
       */
  
    PDFUtility( PDFParser[] pdfParsers, OutputStream outputStream )
    {
      mArgs.outputStream = outputStream;
      mPDFParsers = pdfParsers;
      mDestObjectStorage = mPDFParsers[0].getObjectStorage();
      mDestObjectNumbers = mPDFParsers[0].getObjectNumbers();
      mDestAllocFlags = mPDFParsers[0].getAllocFlags();
      mDestReuseNumbers = mPDFParsers[0].getReuseNumbers();
      mDestObjectDictionary = new PDFObjectDictionary(mPDFParsers[0]);
    }

     /**
     * Class constructor
     * @param inputFiles array of File object of input PDF
     * @param outputFile File object of output PDF
     * @throws Exception
     */
  
    PDFUtility( File[] inputFiles,File outputFile ) throws Exception
    {
      this( inputFiles, outputFile, null);
    }
    
    PDFUtility( File[] inputFiles,File outputFile, String tmpDir ) throws Exception
    {
      this( inputFiles, outputFile, tmpDir, -1L);
    }

    PDFUtility( File[] inputFiles,File outputFile, String tmpDir, long maxTempFileSize ) throws Exception
    {
      this(tmpDir, maxTempFileSize);
      mArgs.outputFile = outputFile;
      mInputLength = inputFiles.length;
      mPDFParsers = new PDFParser[mInputLength];

      try
      {
        FileInputStream firstInStream = new FileInputStream(inputFiles[0]);
        if( mTempDirectory != null )
        {
          mPDFParsers[0] = new PDFParser(firstInStream, mTempDirectory);
        }
        else // no temp directory
        {
          mPDFParsers[0] = new PDFParser(firstInStream);
        }
        firstInStream.close();
      }
      catch( IOException ioe )
      {
        Logger.log("The first input to be merged has problem and caused stopping merging", Logger.ERROR);
        Logger.log(ioe);
        return;
      }

      FormInfoCollector formCollector = mPDFParsers[0].getFormCollector();
      mFieldInfo = formCollector.getFieldInfo();
      mArgs.inputFiles = inputFiles;
      mDestObjectDictionary = new PDFObjectDictionary(mPDFParsers[0]);
      mDestObjectStorage = mPDFParsers[0].getObjectStorage();
      mDestObjectNumbers = mPDFParsers[0].getObjectNumbers();
      mDestAllocFlags = mPDFParsers[0].getAllocFlags();
      mDestReuseNumbers = mPDFParsers[0].getReuseNumbers();
    }

    /**
     * Class constructor
     * @param inputStreams InputStream array of input PDF
     * @param outputStream OutputStream object of output PDF
     * @throws Exception
     */
  
    PDFUtility( InputStream[] inputStreams,
                OutputStream outputStream ) throws Exception
    {
      this( inputStreams, outputStream, null);
    }

    /**
     * Class constructor
     * @param inputObjs array of input objects. Can be one of the following:
     * <p>
     * java.io.File<br>java.net.URL
     * </p>
     * @param outputStream OutputStream object of output PDF
     * @throws Exception
     */
  
    PDFUtility( Object[] inputObjs,
                OutputStream outputStream ) throws Exception
    {
      this( inputObjs, outputStream, null);
    }

      /**
       * Class Basic constructor
       * @param tmpDir temp directory; the system temp directory is used
       * if it is null or does not exist.
       * @param maxTempFileSize maximum size of the temp file.
       */
    PDFUtility(String tmpDir, long maxTempFileSize)
    {
      mTempFileMaxSize = maxTempFileSize;
      mTempDirectory = tmpDir;
      // check that the tmpDir exists.
      if( (mTempDirectory == null) ||
          !((new File(mTempDirectory)).exists()) )
      {
          try
          {
              mTempDirectory = System.getProperty("java.io.tmpdir");
      
          }
          catch (Throwable t)
          {
          }
      }
      mArgs = new ArgumentStorage();
    }
    /**
     * Class constructor
     * @param inputStreams InputStream array of input PDF
     * @param outputStream OutputStream object of output PDF
     * @param tmpDir temporary directory to use during processing
     * @throws Exception
     */
  
    PDFUtility( InputStream[] inputStreams,
                OutputStream outputStream,
                String tmpDir ) throws Exception
    {
      this(inputStreams, outputStream, tmpDir, -1L);
    }
    
    /**
     * Class constructor
     * @param inputObjs array of input objects. Can be one of the following:
     * <p>
     * java.io.File<br>java.net.URL
     * </p>
     * @param outputStream OutputStream object of output PDF
     * @param tmpDir temporary directory to use during processing
     * @throws Exception
     */
  
    PDFUtility( Object[] inputObjs,
                OutputStream outputStream,
                String tmpDir ) throws Exception
    {
      this(inputObjs, outputStream, tmpDir, -1L);
    }
    
    /**
     * Class constructor
     * @param inputStreams InputStream array of input PDF
     * @param outputStream OutputStream object of output PDF
     * @param tmpDir temporary directory to use during processing
     * @param tempFileMaxSize maximum size of temp file to use before defragmentation
     * @throws Exception
     */
  
    PDFUtility( InputStream[] inputStreams,
                OutputStream outputStream,
                String tmpDir,
                long tempFileMaxSize ) throws Exception
    {
      this(tmpDir, tempFileMaxSize);
      mArgs.outputStream = outputStream;
      mInputLength = inputStreams.length;
      mPDFParsers = new PDFParser[mInputLength];

      if( mTempDirectory != null )
      {
        mPDFParsers[0] = new PDFParser(inputStreams[0], mTempDirectory);
      }
      else // no temp directory
      {
        mPDFParsers[0] = new PDFParser(inputStreams[0]);
      }

      FormInfoCollector formCollector = mPDFParsers[0].getFormCollector();
      mFieldInfo = formCollector.getFieldInfo();
      mArgs.inputStreams = inputStreams;
      mDestObjectDictionary = new PDFObjectDictionary(mPDFParsers[0]);
      mDestObjectStorage = mPDFParsers[0].getObjectStorage();
      mDestObjectNumbers = mPDFParsers[0].getObjectNumbers();
      mDestAllocFlags = mPDFParsers[0].getAllocFlags();
      mDestReuseNumbers = mPDFParsers[0].getReuseNumbers();
    }

    /**
     * Class constructor
     * @param inputObjs array of input objects. Can be one of the following:
     * <p>
     * java.io.File<br>java.net.URL
     * </p>
     * @param outputStream OutputStream object of output PDF
     * @param tmpDir temporary directory to use during processing
     * @param tempFileMaxSize maximum size of temp file to use before defragmentation
     * @throws Exception
     */
  
    PDFUtility( Object[] inputObjs,
                OutputStream outputStream,
                String tmpDir,
                long tempFileMaxSize ) throws Exception
    {
      this(tmpDir, tempFileMaxSize);
      mArgs.outputStream = outputStream;
      mInputLength = inputObjs.length;
      mPDFParsers = new PDFParser[mInputLength];

      try
      {
        InputStream inStream = null;
        if(inputObjs[0] instanceof URL)
        {
          inStream = ((URL)inputObjs[0]).openStream();
        }
        else if(inputObjs[0] instanceof File)
        {
          inStream = new FileInputStream((File)inputObjs[0]);
        }

        if(inStream == null)
        {
          Logger.log("The first input to be merged has "+
                     "problem and caused stopping merging",
                     Logger.ERROR);
          return;
        }
        
        if( mTempDirectory != null )
        {
          mPDFParsers[0] = new PDFParser(inStream, mTempDirectory);
        }
        else // no temp directory
        {
          mPDFParsers[0] = new PDFParser(inStream);
        }
        inStream.close();
      }
      catch( IOException ioe )
      {
        Logger.log("The first input to be merged has problem and caused stopping merging", Logger.ERROR);
        Logger.log(ioe);
        return;
      }

      FormInfoCollector formCollector = mPDFParsers[0].getFormCollector();
      mFieldInfo = formCollector.getFieldInfo();
      mArgs.inputObjs = inputObjs;
      mDestObjectDictionary = new PDFObjectDictionary(mPDFParsers[0]);
      mDestObjectStorage = mPDFParsers[0].getObjectStorage();
      mDestObjectNumbers = mPDFParsers[0].getObjectNumbers();
      mDestAllocFlags = mPDFParsers[0].getAllocFlags();
      mDestReuseNumbers = mPDFParsers[0].getReuseNumbers();
    }

    /**
     * The low-level method to set Fields Processing
     * @param flag true: Field exists; false: Field doesn't exist
     */
    void processFields( boolean flag )
    {
      mAreFields = flag;
    }
    /**
     * The low-level method to set merging of catalog Dests if so indicated
     * @param flag true: merge the catalog Dests; false: don't merge
     */
    void mergeCatalogDests( boolean flag )
    {
      mDoMergeCatalogDests = flag;
    }

    /**
     * get a consolidated PDF document with a PDFParser object.
     * @return PDFParser object representing consolidated PDF document.
     * @see PDFParser#getObjectStorage()
     * @see PDFParser#getObjectNumbers()
     */
    PDFParser getConsolidatedDoc()
    {
      if( (mPDFParsers!=null)&&(mPDFParsers[0]!=null) )
      {
        return mPDFParsers[0];
      }
      else
      {
        return null;
      }
    }

    /**
     * Returns the number of objects in the given document.
     */
    int getNumOfObjects(int docIdx)
    {
      return mPDFParsers[docIdx].getObjectNumbers().size();
    }

    /**
     * Remove an original document catalog.
     * @see PDFParser#getObjectStorage()
     * @see PDFParser#getObjectNumbers()
     */
    void removeCatalog(int docIdx)
    {
      int destObjNo = getNumOfObjects(0);
      Integer originRootKey = mPDFParsers[docIdx].getRootKey();
      Integer dummyRootKey = new Integer(originRootKey.intValue() + destObjNo);

      int keyIdx = mPDFParsers[docIdx].getObjectNumbers().indexOf(dummyRootKey);
      mPDFParsers[docIdx].getObjectStorage().put(dummyRootKey, "");
      mPDFParsers[docIdx].getAllocFlags().setElementAt("f", keyIdx);
    }



      /**
       * merge the catalog Dests object of the specified document
       */
    void mergeCatalogDests( int docIdx ) throws Throwable
    {
        // get catalog from the 2nd+ document
      int destObjNo = getNumOfObjects( 0 );
      Integer originRootKey = mPDFParsers[ docIdx ].getRootKey();
      Integer rootKey = new Integer( originRootKey.intValue() + destObjNo);
      String catalogString = (String) mPDFParsers[docIdx].getObjectStorage().get( rootKey );
      PDFObject mergedCatalogPDFObject = new PDFObject( catalogString );
      Hashtable dictionaryTable = mergedCatalogPDFObject.getDictionary();
      String destsValue = (String) dictionaryTable.get( "/Dests" );
      if( destsValue == null ) return;
      Hashtable destsDictionary = PDFObjectUtil.parseDictionary( destsValue );
      if( null == destsDictionary ) // an obj reference, as in the destination below
        destsDictionary = PDFObjectUtil.parseDictionary( (String) mPDFParsers[ docIdx ].getObjectStorage().get(
          new Integer( PDFObjectUtil.getObjectNumber( destsValue ) ) ) );

        // get catalog from the destination document
      Integer destRootKey = mPDFParsers[ 0 ].getRootKey();
      String destCatalogString = (String) mDestObjectStorage.get( destRootKey );
      PDFObject consolidatedCatalogPDFObject = new PDFObject( destCatalogString );
      Hashtable consolidatedCatalogDictionaryTable = consolidatedCatalogPDFObject.getDictionary();
      String cCatalogDestsValue = (String) consolidatedCatalogDictionaryTable.get( "/Dests" );
      if( cCatalogDestsValue == null ) // no /Dests object in the destination, so just use as is
      {
        consolidatedCatalogDictionaryTable.put( "/Dests", makeDictionary( destsDictionary ) );
      }
      else // need to iterate through the source and add the properties to the destination object
      {
        Hashtable cCatalogDestsDictionary = PDFObjectUtil.parseDictionary( cCatalogDestsValue );
        
        if( null == cCatalogDestsDictionary )
        {
            // in this case, the Dests entry was not an embedded Dictionary, but a
            // obj reference.
          Integer destsKey = new Integer( PDFObjectUtil.getObjectNumber( cCatalogDestsValue ) );
          cCatalogDestsValue = (String) mDestObjectStorage.get( destsKey );
          cCatalogDestsDictionary = PDFObjectUtil.parseDictionary( cCatalogDestsValue );
        }
        
        Enumeration attributeNames = destsDictionary.keys();
        while( attributeNames.hasMoreElements() )
        {
          String attributeName = (String) attributeNames.nextElement();
          if( null == cCatalogDestsDictionary.get( attributeName ) )
          {
            cCatalogDestsDictionary.put( attributeName, (String) destsDictionary.get( attributeName ) );
          }
        }
        consolidatedCatalogDictionaryTable.put( "/Dests", makeDictionary( cCatalogDestsDictionary ) );
      }
      mDestObjectStorage.put( destRootKey, consolidatedCatalogPDFObject.toString() );
    }
    
    private String makeDictionary( Hashtable dictionaryTable )
    {
      return PDFObjectUtil.makeDictionary( dictionaryTable );
    } 

      /**
       * Remove existing outlines from the first file (document).
       * To be used when subsequent documents are linked to without
       * saving the hyperlink - may result in broken links.
       */
      void removeExistingOutlines() throws Exception
      {
          //get the object number of the catalog
          Integer destRootKey = mPDFParsers[ 0 ].getRootKey();

          //get the catalog string
          String catalogObj = (String)mDestObjectStorage.get(destRootKey);

          //look for the outlines entry
          int indexOfOutlines = catalogObj.indexOf("/Outlines");
          if(indexOfOutlines != -1)
          {
              //get the object number
              int outlineKey = PDFUtil.getChildKey(catalogObj, "/Outlines");

              //remove it from the objectDictionary
              PDFUtil.cleanObject(outlineKey,mDestObjectDictionary);

              // get the location of the next entry
              int nextAttrIndex = catalogObj.indexOf("/",indexOfOutlines+9);
              if(nextAttrIndex == -1)
              {
                  //no more entries, look for the ending marker '>>'
                  nextAttrIndex = catalogObj.indexOf(">>",indexOfOutlines+9);
              }

              //now remove the Outlines entry
              mDestObjectStorage.put(destRootKey,
              catalogObj.substring(0,indexOfOutlines) +
                  catalogObj.substring(nextAttrIndex) );
          }
      }
    /**
     * Link Page Object of the consolidated catalog object with a document catalog.
     * @see PDFParser#getObjectStorage()
     * @see PDFParser#getObjectNumbers()
     * @see PDFParser#getReuseNumbers()
     */
    void linkPages( int docIdx ) throws Exception
    {
      int destObjNo = getNumOfObjects(0);
      Integer originRootKey = mPDFParsers[docIdx].getRootKey();
      Integer rootKey = new Integer(originRootKey.intValue() + destObjNo);


      String catalogString = (String)mPDFParsers[docIdx].getObjectStorage().get(rootKey);
      Catalog catalog = Catalog.createInstance(catalogString);

      StringTokenizer catalogToken = new StringTokenizer(catalog.getPages());
      Integer pagesKey = new Integer(catalogToken.nextToken());
      String pagesString = (String)mPDFParsers[docIdx].getObjectStorage().get(pagesKey);
      Pages pages = Pages.createInstance(pagesString);

      Integer destRootKey = mPDFParsers[0].getRootKey();
      String destCatalogString = (String)mDestObjectStorage.get(destRootKey);
      Catalog destCatalog = Catalog.createInstance(destCatalogString);

      StringTokenizer destCatalogToken = new StringTokenizer(destCatalog.getPages());
      Integer destPagesKey = new Integer(destCatalogToken.nextToken());
      String destPageString = (String)mDestObjectStorage.get(destPagesKey);
      Pages destPages = Pages.createInstance(destPageString);

      Integer reuseNumber = (Integer)mPDFParsers[docIdx].getReuseNumbers().elementAt(
                            mPDFParsers[docIdx].getObjectNumbers().indexOf(rootKey));

      String kidRef = pagesKey.toString() + " " + reuseNumber.toString() + " R";
      destPages.addKid(kidRef, pagesString);
      mDestObjectStorage.put(destPagesKey, destPages.toString());


      Integer parentReuseNumber = (Integer)mDestReuseNumbers.elementAt(
                                  mDestObjectNumbers.indexOf(destPagesKey));
      String parentRef = destPagesKey.toString() + " " + parentReuseNumber.toString() + " R";
      pages.setParent(parentRef);
      mPDFParsers[docIdx].getObjectStorage().put(pagesKey, pages.toString() );
    }


    /**
     * Read object storage in the document from the parser.<br/>
     * Re-assign the object number at offset of the catalog key of the previous
     * documents.<br/>
     * Save current objects again with new object numbers.<br/>
     * Replace old reference objects to new ones
     * @param docIdx document index
     *
     * @see PDFParser#getObjectStorage()
     * @see PDFParser#getObjectNumbers()
     * @see PDFParser#getReuseNumbers()
     */
    void replaceReference(int docIdx) throws Exception
    {
      Hashtable objStorage = new Hashtable();
      int formerDocObjNumber = getNumOfObjects(0);

      Hashtable objectStorage = mPDFParsers[docIdx].getObjectStorage();
      Vector objectNumbers = mPDFParsers[docIdx].getObjectNumbers();
      Vector reuseNumbers = mPDFParsers[docIdx].getReuseNumbers();
      Vector allocFlags = mPDFParsers[docIdx].getAllocFlags();

      int objectNo = objectStorage.size();

      for(int i=0; i<objectNo; i++)
      {
        Integer objKey = (Integer)(objectNumbers.elementAt(i));
        Integer newObjKey = new Integer(objKey.intValue() + formerDocObjNumber);

        if("f".equals(allocFlags.elementAt(i)))
        {
          objStorage.put(newObjKey, "");
        }
        else
        {
          String eachObj = (String)objectStorage.get(objKey);
          StringBuffer eachBuffer = new StringBuffer(eachObj);

          // increase object number
          eachBuffer = VersionUtil.replace(eachBuffer, 0, eachObj.indexOf(" "),
                                    Integer.toString(objKey.intValue() + formerDocObjNumber));

          int streamIdx = eachBuffer.toString().indexOf("stream");
          int endstreamIdx = eachBuffer.toString().indexOf("endstream");

          // find ref
          int j=0;
          int k=0;
          int refStIdx = -1;
          int tempObjNo = -1;
          int tempReNo = -1 ;

          while((k=eachBuffer.toString().indexOf(" R", j)) != -1 )
          {
            if(streamIdx==-1 || endstreamIdx ==-1 || streamIdx >= k)
            {
              refStIdx = -1;
              tempObjNo = -1;
              tempReNo = -1;

              StringBuffer tempNumberBuf = new StringBuffer();
              int x=k-1;
              char curChar;
              while(true)
              {
                curChar = eachBuffer.charAt(x);
                
                if(curChar >= '0' && curChar <= '9')
                {
                  tempNumberBuf.insert(0, curChar);
                }
                else
                {
                  // true while the "obj_no gen_no" pair is still being read
                  boolean keepScanning = false;
                  int tempNumberLength = tempNumberBuf.length();
                
                  if(tempNumberLength !=0)
                  {
                    if(tempReNo == -1)
                    {
                      tempReNo = Integer.parseInt(tempNumberBuf.toString());
                      tempNumberBuf = new StringBuffer();
                      keepScanning = true;
                    }
                    else if(tempObjNo == -1)
                    {
                      tempObjNo = Integer.parseInt(tempNumberBuf.toString());
                      tempNumberBuf = null;
                      refStIdx = x+1;
                    }
                    else
                    {
                      Logger.log("This part can be entered...", Logger.STATEMENT);
                      keepScanning = true;
                    }
                  }
                  else if(curChar <= ' ')
                  {
                    // white space between the numbers of the reference
                    keepScanning = true;
                  }

                  if(!keepScanning)
                  {
                    if(tempObjNo != -1 && tempReNo != -1)
                    {
                      String oldObjNo = Integer.toString(tempObjNo);
                      String newObjNo = Integer.toString(tempObjNo + formerDocObjNumber);
                      eachBuffer = VersionUtil.replace(eachBuffer, refStIdx, 
                                                refStIdx + oldObjNo.length(), newObjNo);

                      j = k+2 + (newObjNo.length() - oldObjNo.length() );
                      break;
                    }
                    else
                    {
                      // not an "obj_no gen_no R" reference, continue to the next
                      j = k+2;
                      break;
                    }
                  }
                }
                x--;
              }
            }
            else
              break;

          }

          objStorage.put(newObjKey, eachBuffer.toString());
        }
      }

      mPDFParsers[docIdx].setObjectStorage(objStorage);

      for(int i=0; i<objectNo; i++)
      {
        Integer objKey = (Integer)(objectNumbers.elementAt(i));
        objectNumbers.setElementAt( new Integer(objKey.intValue() + formerDocObjNumber), i );
      }
    }

    /**
     * Copies the objects of the given document into the consolidated
     * document.
     * @param docIdx document index
     *
     * @see PDFParser#getObjectStorage()
     * @see PDFParser#getObjectNumbers()
     * @see PDFParser#getReuseNumbers()
     */
    boolean consolidate(int docIdx) throws Exception
    {
      try
      {
        Hashtable objectStorage = mPDFParsers[docIdx].getObjectStorage();
        Vector objectNumbers = mPDFParsers[docIdx].getObjectNumbers();
        Vector reuseNumbers = mPDFParsers[docIdx].getReuseNumbers();
        Vector allocFlags = mPDFParsers[docIdx].getAllocFlags();

        int objLength = objectNumbers.size();
        // copy objectStorage to new objectStorage
        Object key;
        for(int i=0; i<objLength; i++)
        {
          key = objectNumbers.elementAt(i);
          mDestObjectNumbers.addElement(key);
          mDestReuseNumbers.addElement(reuseNumbers.elementAt(i));
          mDestAllocFlags.addElement(allocFlags.elementAt(i));
          mDestObjectStorage.put(key, objectStorage.get(key));
        }
      }
      catch(Exception exc)
      {
        return false;
      }

      return true;
    }


    /**
     * Check if current field is already existed.<br/>
     * Terminal fields that exist in both documents are turned into
     * intermediate fields with a separate widget kid.
     * @param docIdx document index
     *
     * @see PDFParser#getObjectStorage()
     * @see PDFParser#getObjectNumbers()
     */
    void checkIfDupFields(int docIdx)
    {
      try
      {
        PDFObjectDictionary objDictionary = new PDFObjectDictionary(
                                                    mPDFParsers[docIdx]);

        Hashtable objStorage = mPDFParsers[docIdx].getObjectStorage();
        Vector objNumbers = mPDFParsers[docIdx].getObjectNumbers();

        FormInfoCollector secondDocFormCollector
            = mPDFParsers[docIdx].getFormCollector();

        Hashtable fieldInfo = secondDocFormCollector.getFieldInfo();

        Hashtable eachMasterFieldInfo,eachSecondFieldInfo;
        String fieldName;

        Enumeration fieldNames= fieldInfo.keys();
        while (fieldNames.hasMoreElements())
        {
          fieldName=(String)fieldNames.nextElement();

          // check masterFieldInfo only and update when a field is not in
          // masterField
          eachMasterFieldInfo = (Hashtable)mFieldInfo.get(fieldName);

          if(eachMasterFieldInfo == null)
            continue;

          Integer fieldKey = (Integer)eachMasterFieldInfo.get("FieldKey");
          String fieldString=(String)mDestObjectStorage.get(fieldKey);

          int kidsIdx = FormUtil.getAttrIndex("/Kids", fieldString);

          if(kidsIdx == -1)	// When the field is terminal field
          {

            FPFormField fpFormField = null;
            try
            {
              fpFormField = new FPFormField(fieldString);
            }
            catch(IllegalArgumentException iae)
            {
              if(Logger.isEnabled(Logger.EVENT))
              {
                Logger.log("FieldName which causes throwing "+fieldName
                            , Logger.EVENT);
              }
              continue;
            }

            // 1. convert terminal field to intermediate field
            Integer newKey = new Integer(
              ((Integer)mDestObjectNumbers.elementAt(
                mDestObjectNumbers.size()-1)).intValue()+1);

            String widgetRef = newKey.toString() + " 0 R";

            fpFormField.addKid(widgetRef);

            String newFieldString = fpFormField.toString();
            mDestObjectStorage.put(fieldKey, newFieldString);

            // 2. create a new entry to Annots.
            FPAnnot fpAnnot = new FPAnnot(fieldString);

            FormUtil.addNewObject(
               fpAnnot.toString(), mDestObjectDictionary);

            String newWidgetString = (String)mDestObjectStorage.get(newKey);


            Integer pageKey = null;
            String pageRef  = (String)fpAnnot.get("/P");

            if(pageRef!=null)
            {
              StringTokenizer token = new StringTokenizer(pageRef);
              pageKey = new Integer(token.nextToken());
            }
            else
            {
              pageKey= (Integer)eachMasterFieldInfo.get("PageKey");
            }

            Integer annotsKey = FormUtil.getAnnotsKey(pageKey
                , mDestObjectDictionary);

            if(annotsKey == null)
              continue;


            // add a new entry to Annots.
            String annotsString=(String)mDestObjectStorage.get(annotsKey);

            annotsString = FormUtil.addRefToArray(annotsString, widgetRef );
            annotsString= FormUtil.removeRefFromArray(annotsString,
                    (new StringTokenizer(fieldString)).nextToken().trim() );
            mDestObjectStorage.put(annotsKey, annotsString);

          }


          eachSecondFieldInfo = (Hashtable)fieldInfo.get(fieldName);
          Integer secondFieldKey = (Integer)eachSecondFieldInfo.get("FieldKey");
          String secondFieldString = (String)objStorage.get(secondFieldKey);

          int secondKidsIdx = FormUtil.getAttrIndex("/Kids", secondFieldString);

          if(secondKidsIdx == -1)
          {
            FPFormField fpFormField = new FPFormField(secondFieldString);

            // 1. convert terminal field to intermediate field
            Integer newKey = new Integer(
              ((Integer)objNumbers.elementAt(objNumbers.size()-1)).intValue()+1);

            String widgetRef = newKey.toString() + " 0 R";

            fpFormField.addKid(widgetRef);

            objStorage.put(secondFieldKey, fpFormField.toString());

            // 2. create a new entry to Annots.
            FPAnnot fpAnnot = new FPAnnot(secondFieldString);

            FormUtil.addNewObject(
               fpAnnot.toString(), objDictionary);

            Integer pageKey = null;
            String pageRef  = (String)fpAnnot.get("/P");


            if(pageRef!=null)
            {
              StringTokenizer token = new StringTokenizer(pageRef);
              pageKey = new Integer(token.nextToken());
            }
            else
            {
              pageKey= (Integer)eachSecondFieldInfo.get("PageKey");
            }

            Integer annotsKey = FormUtil.getAnnotsKey(pageKey ,objDictionary);

            if(annotsKey == null)
              continue;

            // add a new entry to Annots.

            String annotsString=(String)objStorage.get(annotsKey);

            annotsString = FormUtil.addRefToArray(annotsString, widgetRef );
            annotsString = FormUtil.removeRefFromArray( annotsString,
                            secondFieldKey.toString() );
            objStorage.put(annotsKey, annotsString);

            // 3. delete an existing entry in Fields.
            Integer acroFormKey = FormUtil.getAcroFormKey(
                                mPDFParsers[docIdx].getRootKey(),
                                objDictionary );

            if(acroFormKey != null)
            {
              String acroFormString = (String)objStorage.get(acroFormKey);
              int fieldsIdx = acroFormString.indexOf("/Fields");

              int stBracketIdx = acroFormString.indexOf("[", fieldsIdx);
              int edBracketIdx = acroFormString.indexOf("]", fieldsIdx);

              String fieldsArray = acroFormString.substring(stBracketIdx, edBracketIdx+1);
              String modifiedFieldArray = FormUtil.removeRefFromArray(fieldsArray, secondFieldKey.toString() );

              StringBuffer acroBuf = new StringBuffer(acroFormString);
              acroBuf = VersionUtil.replace(acroBuf, stBracketIdx, edBracketIdx+1, modifiedFieldArray);
              objStorage.put(acroFormKey, acroBuf.toString());
            }

          }
        }
      }
      catch(Exception exc)
      {
        Logger.log(exc);
      }
    }


    /**
     * merge current fileName and master fileName hashtable
     * @param docIdx document index
     * @see #checkIfDupFields(int)
     *
     * @see PDFParser#setObjectStorage(Hashtable)
     * @see PDFParser#getObjectNumbers()
     */
    void mergeDupFields(int docIdx)
    {
      try
      {
        Hashtable objStorage = mPDFParsers[docIdx].getObjectStorage();
        Vector objNumbers = mPDFParsers[docIdx].getObjectNumbers();
        Vector allocFlags = mPDFParsers[docIdx].getAllocFlags();

        int formerDocObjNumber =getNumOfObjects(0);
        Integer catalogKey = mPDFParsers[docIdx].getRootKey();
        Integer newCatalogKey = new Integer(catalogKey.intValue() + formerDocObjNumber);
        catalogKey = null;

        PDFObjectDictionary pdfObjDict
          = new PDFObjectDictionary(
          objStorage, objNumbers,mPDFParsers[docIdx].getReuseNumbers(),
          allocFlags );

        FormInfoCollector secondDocFormCollector
            = new FormInfoCollector(pdfObjDict, newCatalogKey);

        Hashtable fieldInfo = secondDocFormCollector.getFieldInfo();

        Hashtable eachMasterFieldInfo, eachSecondFieldInfo;
        String fieldName;

        Enumeration fieldNames= fieldInfo.keys();

        while (fieldNames.hasMoreElements())
        {
          fieldName=(String)fieldNames.nextElement();
          if(fieldName != null && !"null".equalsIgnoreCase(fieldName))
          {
            eachMasterFieldInfo = (Hashtable)mFieldInfo.get(fieldName);
            eachSecondFieldInfo = (Hashtable)fieldInfo.get(fieldName);

            if(eachMasterFieldInfo == null)
            {
              // new .. Update entire field and all kids(If exist)
              mFieldInfo.put(fieldName , eachSecondFieldInfo);
            }
            else
            {
              // 1. update parents info to master field data
              Integer fieldKey = (Integer)eachMasterFieldInfo.get("FieldKey");
              String fieldString=(String)mDestObjectStorage.get(fieldKey);

              FPFormField fpFormField = new FPFormField(fieldString);

              /* get the parentRef */
              int fieldObjIdx = fieldString.indexOf("obj");
              String fieldRef = fieldString.substring(0, fieldObjIdx) + "R";


              Vector widgetKeys = (Vector)eachSecondFieldInfo.get("WidgetKeys");
              int widgetSize = widgetKeys.size();

              for(int x=0; x<widgetSize; x++)
              {
                Integer widgetKey = (Integer)widgetKeys.elementAt(x);
                String widgetString = (String)objStorage.get(widgetKey);

                // change parent ref
                FPAnnot fpAnnot = new FPAnnot(widgetString);
                fpAnnot.setParent(fieldRef);
                objStorage.put(widgetKey, fpAnnot.toString());
                fpAnnot = null;

                int widgetObjIdx = widgetString.indexOf("obj");
                String widgetRef = widgetString.substring(0, widgetObjIdx) + "R";
                fpFormField.addKid(widgetRef);

                widgetString = null;
              }

              mDestObjectStorage.put(fieldKey, fpFormField.toString());
            }
          }
        } // end of while
        newCatalogKey = null;
        fieldInfo = null;
        secondDocFormCollector = null;
      }
      catch(Exception exc)
      {
        Logger.log(exc);
      }

    }

    /**
     * Merge an existing AcroForm dictionary in the 1st document.
     * @param docIdx document index
     *
     * @see #checkIfDupFields(int)
     *
     * @see PDFParser#setObjectStorage(Hashtable)
     * @see PDFParser#getObjectNumbers()
     */
    void processFields(int docIdx)
    {
      Hashtable objStorage = mPDFParsers[docIdx].getObjectStorage();
      try
      {
        // Find "/AcroForm" from the 2nd+ documents
        Integer destRootKey = mPDFParsers[0].getRootKey();
        Integer destAcroFormKey = FormUtil.getAcroFormKey(destRootKey, new PDFObjectDictionary(mPDFParsers[0]));
        String acroformRef = null;

          int formerDocObjNumber = getNumOfObjects(0);
          Integer originalRootKey = mPDFParsers[docIdx].getRootKey();
          Integer rootKey = new Integer(originalRootKey.intValue() + formerDocObjNumber);

          String catalogString = (String)objStorage.get(rootKey);

          int acroformIdx = catalogString.indexOf("/AcroForm");

          if(acroformIdx == -1)
            return;

          String acroformValue = FormUtil.getDictionary(acroformIdx + 9, catalogString);


            int dictIdx = acroformValue.indexOf("<<");

            // indirect object
            if(dictIdx == -1)
            {
              int rIdx = acroformValue.indexOf("R");

              if(rIdx == -1)
                return;
              else
              {
                acroformRef = acroformValue;
                StringTokenizer token = new StringTokenizer(acroformRef);
                Integer acroformKey = new Integer(token.nextToken());
                acroformValue = (String)objStorage.get(acroformKey);
              }
            }


          int fieldsIdx = acroformValue.indexOf("/Fields");

          if(fieldsIdx == -1)
            return;

          if(destAcroFormKey == null)
          {

            String destCatalogString = 
                (String) mDestObjectStorage.get(destRootKey);

            StringBuffer destCatalogBuf = new StringBuffer(destCatalogString);

            int endDictIdx = destCatalogString.lastIndexOf(">>")-1;

            if(acroformRef!=null)
              destCatalogBuf.insert(endDictIdx, "/AcroForm "+acroformRef+" ");
            else
              destCatalogBuf.insert(endDictIdx, "/AcroForm "+acroformValue+" ");

            mDestObjectStorage.put(destRootKey, destCatalogBuf.toString());
          return;
        }

          String fieldsCollection = null;

          String fieldsArray = FormUtil.getArray(fieldsIdx + 7, acroformValue);

          if(fieldsArray != null)
          {
            int bracketStIdx = fieldsArray.indexOf("[");

            if(bracketStIdx != -1)
            {
              int bracketEdIdx = fieldsArray.indexOf("]");
              fieldsCollection = fieldsArray.substring(bracketStIdx+1, bracketEdIdx).trim();
            }
            else
              fieldsCollection = fieldsArray.trim();

            if(fieldsCollection.length() <3)
              return;
          }

          // 2nd document ends

          String destAcroformString = (String)mDestObjectStorage.get(destAcroFormKey);
          StringBuffer destAcroBuffer = new StringBuffer(destAcroformString);

          int destFieldsIdx = destAcroformString.indexOf("/Fields");

          // /Fields is not in desc
          if(destFieldsIdx == -1)
          {
            int dblArrowStIdx = destAcroformString.indexOf("<<");
            destAcroBuffer.insert(dblArrowStIdx+2, "/Fields ["+fieldsCollection+"] ");
          }
          else
          {

            StringTokenizer token =
                new StringTokenizer(
                destAcroformString.substring(destFieldsIdx + 7
                , destAcroformString.length()) );

            // if there is no indirect reference
            if(token.nextToken().trim().startsWith("["))
            {
              int bracketEdIdx = destAcroformString.indexOf("]", destFieldsIdx);

              StringBuffer fieldsColBuffer = new StringBuffer();
              fieldsColBuffer.append(' ').append(fieldsCollection).append(' ');
              destAcroBuffer.insert(bracketEdIdx, fieldsColBuffer.toString());
              fieldsColBuffer = null;
            }
            else
            {

              int edIdx = destAcroformString.indexOf("R", destFieldsIdx + 7);
              StringBuffer fieldsColBuffer = new StringBuffer();
              fieldsColBuffer.append(' ').append(fieldsCollection).append(" ]");
              destAcroBuffer.insert(edIdx + 1, fieldsColBuffer.toString());
              destAcroBuffer.insert(destFieldsIdx+7, " [");

              fieldsColBuffer = null;
            }
          }

          mDestObjectStorage.put(destAcroFormKey, destAcroBuffer.toString());

      }
      catch(Exception exc)
      {
        Logger.log(exc);
      }

    }


    /**
     * saves the merged document to outputStream or the output File,
     * then cleans up the parsers.
     * @throws Exception
     * @see PDFParser#clean()
     */
    synchronized void writeOutput() throws Exception
    {
      PDFWriter pdfWriter =
          new PDFWriter(mPDFParsers[0]);
      IOException writeError = null;

      if(mArgs.outputStream!=null)
      {
        pdfWriter.generate(mArgs.outputStream, true);
      }
      else if(mArgs.outputFile!=null)
      {
        try
        {
          FileOutputStream outStream = new FileOutputStream(mArgs.outputFile);
          pdfWriter.generate(outStream, true);
          outStream.close();
        }
        catch(IOException ioe)
        {
          Logger.log(ioe);
          writeError = ioe;
        }
      }

      pdfWriter = null;

      // delete all generated files.
      for(int i=0; i<mPDFParsers.length; i++ )
      {
        if(mPDFParsers[i]!= null)
        {
          mPDFParsers[i].clean();
        }
      }

      mPDFParsers = null;

      if(writeError != null)
        throw writeError;
    }

    synchronized void processWithNoOut() throws Exception
    {
      try
      {
        Runtime rt = Runtime.getRuntime();

        for(int i=1; i<mInputLength; i++)
        {
          try
          {
            if(mArgs.inputStreams!=null)
            {
              mPDFParsers[i] = new PDFParser(mArgs.inputStreams[i]);
            }
            else if(mArgs.inputFiles!=null)
            {
              FileInputStream fis = new FileInputStream(mArgs.inputFiles[i]);
              mPDFParsers[i] = new PDFParser(fis);
              fis.close();
            }
            else if(mArgs.inputObjs != null)
            {
              if(mArgs.inputObjs[i] instanceof URL)
              {
                URL url = (URL)mArgs.inputObjs[i];
                InputStream is = url.openStream();
                mPDFParsers[i] = new PDFParser(is);
                is.close();
              }
              else if(mArgs.inputObjs[i] instanceof File)
              {
                File f = (File)mArgs.inputObjs[i];
                FileInputStream fis = new FileInputStream(f);
                mPDFParsers[i] = new PDFParser(fis);
                fis.close();
              }
            }
            
            if(mAreFields)
            {
              checkIfDupFields(i);

              replaceReference(i);

              mergeDupFields(i);

              processFields(i);
            }
            else
            {
              replaceReference(i);
            }

            if( mDoMergeCatalogDests )
            {
              try
              {
                mergeCatalogDests( i );
              }
              catch( Throwable t )
              {
                Logger.log( "Named object for links are not merged properly.", Logger.ERROR);
                Logger.log( t, Logger.ERROR);
              }
            }

            linkPages(i);

            removeCatalog(i);
          
            consolidate(i);

            deleteParser(i);
            
            if(Logger.isEnabled(Logger.EVENT))
            {
              Logger.log((i+1)+"th document is merged",Logger.EVENT);
            }

            // compact the merged document, bounded by mTempFileMaxSize
            mPDFParsers[0].defragment(mTempFileMaxSize);
            
          }
          catch( Exception exc )
          {
            Logger.log(exc, Logger.STATEMENT);
            throw new Exception("Document #"+(i+1)+" looks corrupted.");
          }
        }

        // remove Outlines
        if(mRemoveExistingOutlines)
        {
            removeExistingOutlines();
        }
      }
      catch(Exception exc)
      {
          if (mPDFParsers != null)
          {
              if (mPDFParsers[0] != null)
              {
                  mPDFParsers[0].clean();
              }
          }
        throw exc;
      }

    }

    void deleteParser(int docIdx)
    {
      mPDFParsers[docIdx].clean();
      mPDFParsers[docIdx] = null;
    }

    void deleteRestParsers()
    {
      if(mPDFParsers == null)
        return;

      int length = mPDFParsers.length;
      for(int i=1; i<length; i++)
      {
        if(mPDFParsers[i] != null)
        {
          mPDFParsers[i].clean();
        }
        mPDFParsers[i] = null;
      }
    }


    void process()  throws Exception
    {
      processWithNoOut();
      writeOutput();
    }

  }

  class ArgumentStorage
  {
    public InputStream[] inputStreams = null;
    public OutputStream outputStream = null;
    public File[] inputFiles = null;
    public File outputFile = null;
    public Object[] inputObjs = null;
    public PDFParser[] pdfParsers = null;
  }

}
