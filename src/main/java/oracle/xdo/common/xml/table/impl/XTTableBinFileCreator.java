/*
 * Builds a binary table file row by row, can copy it to a caller's stream, and can turn such a
 * file back into a ROWSET XML document. Each inserted row is stored as one int per column: an
 * index into a shared interned-string pool, or -1 for null. A header at offset 0 is written when
 * the file is first opened, and close() rewrites it with the final row count and the position
 * where row data ends. Column definitions, the string pool and two property sets follow the row
 * data. Every column must be added before the first insertRowData, and close() must run before the
 * file or the in-memory table is used.
 */
package oracle.xdo.common.xml.table.impl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.XDOIOException;
import oracle.xdo.common.io.BufferedRandomAccessFile;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.XTTable;
import oracle.xdo.common.xml.table.util.DataIO;
import oracle.xdo.common.xml.table.util.InternString;

/**
 * Class for adding data and converting the list into a binary
 * file which is written to disk.
 *
 */
public final class  XTTableBinFileCreator {

  /**
   * Eleven-byte file signature, compared byte for byte by convertFlatTableBinToXML before anything
   * else is read.
   */
  final static byte[] sSignature = {
      'X','D','O','1','1','G','F','T','B','0','1'
    };

  private final static String NEWLINE = "\r\n";
  /**
   * Closes one tag and opens the next, so "<ROW" plus this gives "<ROW>\r\n<" and the first
   * element name follows directly; after the last element, "/ROW>" completes "</ROW>".
   */
  private final static String CNEWLINE = ">" + NEWLINE + "<";
  /**
   * Inverted question mark, written in place of control characters that XML 1.0 does not allow.
   */
  private final static int REVERSE_QUESTION_MARK = 191;

  /**
   * Holds the column manager, the interned-string pool and, in memory mode, the cell values.
   */
  XTTableImpl   mTable;
  boolean       mCreateInMem;
  File          mOutFile;
  OutputStream  mOutStream;
  /**
   * Stays null until the first row is inserted or close() runs; both paths open it lazily.
   */
  RandomAccessFile mOut;
  int           mRowCount;

  Properties    mRepParams = new Properties();
  Properties    mRepSummary = new Properties();

  /**
   * Creates a new instance for appending data to String list.
   *
   */
  public XTTableBinFileCreator (File outFile, boolean createInMemory) throws IOException {
    this.mTable = new XTTableImpl(null, 0);
    this.mCreateInMem = createInMemory;
    this.mOutFile = outFile;
  }

  /**
   * Creates a new instance for appending data to String list.
   */
  public XTTableBinFileCreator (OutputStream outStream, boolean createInMemory) throws IOException {
    this.mTable = new XTTableImpl(null, 0);
    this.mCreateInMem = createInMemory;
    // The output goes to a temporary file first because the header must be rewritten by seeking
    // back. close() copies that file into outStream and deletes it.
    this.mOutFile = File.createTempFile("XTTableBinFile", ".bdata");
    this.mOutStream = outStream;
  }


  /**
   * Header layout is the 11-byte signature, a 2-byte column count, a 4-byte row count and an
   * 8-byte end-of-data position, 25 bytes in all, so row data always starts at offset 25.
   */
  private void writeHeader (long afterDataPos) throws IOException {
    XTColumnManager colMan = this.mTable.getColumnManager();
    // 1. Header information, 0 seek pos.
    this.mOut.seek(0);
    this.mOut.write(sSignature);       // signature
    this.mOut.writeShort(colMan.size());   // # of column names
    this.mOut.writeInt(this.mRowCount);    // # of total rows

    // Without a real position, the end of data is estimated as 25 bytes plus 4 per cell. For
    // example, 3 columns and 2 rows give 25 + 24 = 49. close() later overwrites this with the
    // actual file pointer.
    if(afterDataPos <=0)
        afterDataPos = 2 + 4 + 8 + ((((long)colMan.size())*4)*mRowCount)  + sSignature.length;


    // file pointer to first byte after the data ends
    this.mOut.writeLong(afterDataPos); // 8 byte-long
  }


  /**
   * Appends a column to data list.
   */
  public void addColumn (String colName, XTConstants.DTYPE dType)
  {
    // The column is always stored as STRING; a non-null dType is only kept as its intended type.
    XTColumnInfo column = this.mTable.getColumnManager().createColumnInfo(
        colName, null, XTConstants.DTYPE.STRING);
    if (dType != null)
        column.setIntendedType (dType);
  }


  /**
   * Inserts data to table. Will cause error, if array.length !=
   * column count.
   */
  public void insertRowData (String[] data)
    throws IOException
  {
    mRowCount++;

    XTColumnManager colMan = this.mTable.getColumnManager();
    InternString interStr = this.mTable.getIntern();

    // The first row opens the file and writes a provisional header. At that point mRowCount is
    // already 1, so the estimate covers one row.
    if (this.mOut == null) {
      // switch to random access and prepare writing
      this.mOut =
          new BufferedRandomAccessFile(this.mOutFile, "rw", 8*1024) ;
      this.writeHeader (-1);
    }

    if (data == null) {
      throw new IOException("Data array is null. A non null array of String is expected.");
    }

    if(data.length != colMan.size()) {
      throw new IOException("Data array length "+data.length
          +" is not the same as # of columns. Expected "+colMan.size()+".");
    }

    int     dataIndex = 0;

    InternString.Entry  entry = null;

    for (int i = 0; i < data.length; i++)
    {
      String  s = data[i];
      if(s!= null)
      {
        // Values are trimmed and interned, so equal strings share one pool index. data[i] is
        // replaced by the pooled string, which changes the caller's array.
        entry = interStr.putAndGetEntry(s.trim()) ;

        data[i] = entry.toString();
        dataIndex = entry.getIndex();
      } else {
        // A null cell is stored as -1, and the XML converter emits no element for it.
        dataIndex = -1;
      }
      mOut.writeInt(dataIndex);
    }

    if(this.mCreateInMem) {
      // mRowCount was incremented on entry, so the zero-based row index is one less.
      int row = mRowCount-1;
      XT2DTable<?>  dataTable = this.mTable.mTable;
      for (int i = 0; i < data.length; i++)
      {
        dataTable.setValue(row, i,data[i]);
      }
    }
  }


  /**
   * Copies in 64 KB chunks and closes both streams on success or failure, including the caller's
   * output stream.
   */
  private void copyFileToStream (File inputFile, OutputStream outStream) throws IOException
  {
    byte[] buff = new byte[64*1024];

    FileInputStream fis  = null ;

    try
    {
      fis = new FileInputStream(inputFile);

      int     count = 0;

      while((count = fis.read(buff))!=-1)
      {
          outStream.write(buff,0, count);
      }
      fis.close();
      fis = null;
      outStream.close();
      outStream = null;
    } finally {
      if (fis != null) {
          try {
              fis.close();
          } catch (Exception  e) {
          }
      }
      if (outStream != null)
      {
          try {
              outStream.close();
          } catch (Exception e)   {
          }
      }
    }
  }

  /**
   * Must be called after all data has been added to table.
   */
  public void  close () throws IOException
  {
    // Records whether mOutFile is a temporary file owned here, so the finally block deletes it
    // even if writing fails partway.
    boolean deleteOutFile = mOutStream != null;

    try 
    {
        if (this.mOut == null) {
          // no row was inserted: the file is opened here, for the header
          this.mOut =
              new BufferedRandomAccessFile(this.mOutFile, "rw", 8*1024) ;
          this.writeHeader (-1);
        }

        // The pointer sits just past the last row, and that becomes the stored end-of-data
        // position. writeHeader moves the pointer back to byte 25, so the seek below is needed
        // before the trailer is written.
        long outPos = this.mOut.getFilePointer();

        // Write header <rowCount> and <afterDataPos>, if any data has been written.
        this.writeHeader (outPos);

        this.mOut.seek(outPos);

        // 3. write columns to output
        this.mTable.getColumnManager().write (this.mOut);

        // 4. write intern strings to output
        this.mTable.getIntern().writeToRAF(this.mOut);

        // 5. OK, write report params & summary
        DataIO.writeProperties(this.mOut, this.mRepParams);
        // Trailer order is columns, string pool, report parameters, then summary;
        // convertFlatTableBinToXML reads the columns and pool in this same order from the stored
        // position.
        DataIO.writeProperties(this.mOut, this.mRepSummary);

        // The file must be fully flushed and closed before it is copied to the stream.
        this.mOut.close();
        this.mOut = null;
        
        // Now copy the created file to out stream
        if (mOutStream != null) {
            this.copyFileToStream(this.mOutFile, mOutStream);
            this.mOutFile.delete();
    
            this.mOutFile = null;
            this.mOutStream = null;
        }
    
        // Outside memory mode the table is dropped, which releases the string pool and column
        // data.
        if (this.mCreateInMem == false)
        {
          this.mTable = null;
        } else {
          this.mTable.setReportParamProperties(this.mRepParams);
          this.mTable.setReportSummaryProperties(this.mRepSummary);
        }
    }
    finally
    {
        if(deleteOutFile && this.mOutFile != null)
        {
            this.mOutFile.delete();
        }
    }
  }


  /**
   * Returns the table only in memory mode. The report properties are attached in close(), so the
   * table is complete only after that call.
   */
  public XTTable getXTTable()
  {
      if (this.mCreateInMem == true)
          return this.mTable;
      else
          return null;
  }


    /**
     * Properties are written to the file only in close(), so values added afterwards are not
     * stored. Properties rejects a null name or value with a NullPointerException.
     */
    public void addReportParameter(String name, String value)
    {
      this.mRepParams.setProperty(name, value);
    }


    public void addReportSummary(String name, String value)
    {
      this.mRepSummary.setProperty(name, value);
    }



    private static void printHeader(final BufferedWriter pw)
    throws XDOIOException, XDOException
    {
        try
        {
            pw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            pw.write(NEWLINE);
            pw.write("<ROWSET>");
            pw.write(NEWLINE);
        }
        catch (Exception ex)
        {
            throw new XDOIOException(ex);
        }
    }

    private static void printTrailer(final BufferedWriter pw)
    throws XDOIOException, XDOException
    {
        try
        {
            pw.write("</ROWSET>");
            pw.write(NEWLINE);
        }
        catch (Exception ex)
        {
            throw new XDOIOException(ex);
        }
    }

    /**
     * The caller must already have written the opening '<'. This writes "name>value</name", then
     * CNEWLINE, which leaves the next tag's '<' open.
     */
    private static void printElement(final BufferedWriter wr, final String elmName, String value)
    throws XDOIOException, XDOException
    {
        try
        {
            wr.write(elmName, 0, elmName.length());
            wr.write('>');
            escapeXML(wr, value);
            wr.write("</", 0, 2);
            wr.write(elmName, 0, elmName.length());
            wr.write(CNEWLINE, 0, CNEWLINE.length());
        }
        catch(Exception ex)
        {
            throw new XDOIOException(ex);
        }
    }


  private static final boolean isSpace(final int ch)
  {
      return ch == 0x20 || ch == 0x09 || ch == 0x0D || ch == 0x0A ;
  }

  private static final int getValidChar(final int ch)
  {
    // Characters below 0x20 other than tab, CR and LF map to 191. For example, 0x07 becomes 191,
    // while 0x09 and 'A' (0x41) are kept.
    return ((ch >= 0x20 || isSpace(ch)) ? ch : XTTableBinFileCreator.REVERSE_QUESTION_MARK);
  }


    // optimized version.
    private static void  escapeXML(final BufferedWriter wr, final String s)
    throws XDOIOException, XDOException
    {
        if (s == null)
          return;

        int      slen = s.length();
        boolean  noEscape = true;
        int      ch = 0;


        // The first pass stops at the first character that needs escaping or replacing, so most
        // strings are written with a single call.
        for (int i=0; i<slen && noEscape; i++)
        {
            switch(ch = s.charAt(i))
            {
            case '<':
            case '>':
            case '&':
            case '"':
            case '\'':
                noEscape = false;
                break;
            default:
                  if(getValidChar(ch) != ch)
                    noEscape = false;
                break;
            }
        }

        try
        {
            if (noEscape)
            {
                // write out the whole string w/o escaping
                wr.write(s, 0, s.length());
                return;
            }

            // The second pass escapes the five XML-special characters and replaces invalid control
            // characters one at a time.
            for (int i=0; i<slen; i++)
            {
                switch(ch = s.charAt(i))
                {
                    case '"':
                        wr.write("&quot;", 0, 6);
                        break;
                    case '&':
                        wr.write("&amp;", 0, 5);
                        break;
                    case '\'':
                        wr.write("&apos;", 0, 6);
                        break;
                    case '<':
                        wr.write("&lt;", 0, 4);
                        break;
                    case '>':
                        wr.write("&gt;", 0, 4);
                        break;
                    default:
                        wr.write(XTTableBinFileCreator.getValidChar(ch));
                        break;
                }
            }
        }
        catch (Exception ex)
        {
            throw new XDOIOException(ex);
        }
    }


  /**
   * Converts the given binary xt file into the
   * RowSet representation.
   *
   */
  public static void convertFlatTableBinToXML(File binFile, OutputStream outStream)
    throws XDOIOException, XDOException
  {
      XTTableImpl                   result = null;
      BufferedRandomAccessFile      raf = null;

      try {

          // The file is opened read-only with a 32 KB buffer.
          raf = new BufferedRandomAccessFile(binFile, "r", 32*1024);

          // read signature
          byte[]  sig = new byte[sSignature.length];

          if (raf.read(sig) != sig.length)
              throw new XDOIOException("XTTable Signature not matching.");

          for (int i=0; i< sig.length; i++)
          {
              if (sig[i] != sSignature[i])
                  throw new XDOIOException("XTTable Signature not matching.");
          }
          sig = null;


          // These fields are read in the order writeHeader writes them; pos ends at byte 25, the
          // first row.
          int    colCnt = raf.readShort();
          int    rowCnt = raf.readInt();
          long   afterDataPos = raf.readLong();

          long   pos = raf.getFilePointer();


          // The trailer is read first so column names and the string table are available while
          // rows are streamed.
          raf.seek(afterDataPos);

          result = new XTTableImpl(null, rowCnt);
          XTColumnManager colMan = result.getColumnManager();
          colMan.read(raf);

          XTColumnInfo[]  cInfos = colMan.getAllColumnInfo();

          // Read Stringarray
          String[]        txtArr = result.getIntern().readFromRAF(raf);
          // Only the column infos and the string array are kept; the table object itself is not
          // needed.
          result = null; // no need to have the table in memory

          // OK, seek back to old pos and read out data
          raf.seek(pos);


          // Output is UTF-8 with a 256 KB buffer, matching the encoding declared by printHeader.
          BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(outStream, Charset.forName ("UTF-8")), 256*1024);

          printHeader(wr);
          int  row = 0;

          for (row = 0; row < rowCnt; row++)
          {
              wr.write("<ROW", 0, "<ROW".length());
              wr.write(CNEWLINE, 0, CNEWLINE.length());
              for (int col=0; col<colCnt; col++)
              {
                // Each cell is one int, either an index into txtArr or -1 for null. Reads follow
                // the file's row-major order.
                int strIndex = raf.readInt();
                  if(strIndex >=0)
                  {
                      // otherwise null string to write, we just skip them.
                      printElement(wr, cInfos[col].getName(), txtArr[strIndex]);
                  }
              }
              wr.write("/ROW>", 0, "/ROW>".length());
              wr.write(NEWLINE, 0, NEWLINE.length());
          }
          printTrailer(wr);

          // Closing the writer flushes it and also closes outStream.
          wr.close();
      }
      catch (IOException ioe)
      {
          throw new XDOIOException(ioe);
      } catch (Exception e) {
          throw new XDOException(e);
      } finally {
          if (raf != null) {
              try {
                  raf.close();
              } catch (Exception e)
              {

              }
              raf = null;
          }
      }
  }


  /**
   * Benchmark driver. It loads a binary table into memory, prints memory use and elapsed time,
   * then converts the same file to XML and prints the same figures for that step.
   */
  public static void main (String[] args) {


    FileOutputStream	fos = null;

    try {
      File f = new File ("C:\\work\\cases\\XPT-Performance\\gen-1m-bin.bin");
        long t1 = System.currentTimeMillis();

        XTTable   table = XTTableImpl.createTableFromBin(f, null, null);


        Runtime rt = Runtime.getRuntime();
        // Two gc and yield rounds are run before the memory figures are read, so the reported
        // usage reflects only objects that are still reachable.
        rt.gc ();
        Thread.yield();
        rt.gc ();
        Thread.yield();
        System.out.println("Memory: max="+(rt.maxMemory()/1048576)
            +"MB, total="+(rt.totalMemory()/1048576)
            +"MB, free="+(rt.freeMemory()/1048576)
            +"MB, used="+((rt.totalMemory()-rt.freeMemory())/1048576)+"MB.");

    
        System.out.println("Time is: "+String.valueOf(System.currentTimeMillis()-t1));


        System.out.println(table.getLength());

        table = null;


        rt.gc ();
        Thread.yield();
        rt.gc ();
        Thread.yield();



        File    oFile = new File ("C:\\work\\cases\\XPT-Performance\\gen-1m-bin.xml");
        oFile.delete();
        t1 = System.currentTimeMillis();
        fos = new FileOutputStream(oFile);
        XTTableBinFileCreator.convertFlatTableBinToXML(f, fos);


        System.out.println("Save to XML: Memory: max="+(rt.maxMemory()/1048576)
            +"MB, total="+(rt.totalMemory()/1048576)
            +"MB, free="+(rt.freeMemory()/1048576)
            +"MB, used="+((rt.totalMemory()-rt.freeMemory())/1048576)+"MB.");

        System.out.println("Savt to XML: Time is: "+String.valueOf(System.currentTimeMillis()-t1));

        fos.close(); fos = null;
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
        if (fos != null) try {fos.close(); } catch (Exception e) {}
    }
  }
}
