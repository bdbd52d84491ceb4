/*
 * Loads a document with PDFBox and turns it into text tables that the package edits: object text
 * by number, generation numbers and in-use flags. read fills them in one pass and closes the
 * document, so afterwards only the strings hold the content. The FormInfoCollector and
 * ContentsUtil are made lazily over this parser, and a temp copy of the input, when one is made,
 * stays until clean is called.
 */
package oracle.xdo.template.pdf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.util.ContentsUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Reads a PDF document into a table of object texts ("N G obj ... endobj")
 * keyed by object number, with parallel vectors of the object numbers
 * (dense from 0), generation numbers and "n"/"f" flags.
 * Strings are written in hex, every dictionary ends with " >>" and
 * streams hold their raw data with its real /Length.
 */
public class PDFParser
{
  /**
   * Maps each object number to its full text, or "" for a free number; the vectors below use the
   * same number as their index.
   */
  private Hashtable mObjectStorage = new Hashtable();
  private Vector mObjectNumbers = new Vector();
  private Vector mReuseNumbers = new Vector();
  private Vector mAllocFlags = new Vector();
  private Integer mRootKey = null;
  private Integer mInfoKey = null;
  private String mVersion = "1.4";
  /** copy of the input in the temp directory */
  private File mTmpFile = null;
  private FormInfoCollector mFormCollector = null;
  private ContentsUtil mContentsUtil = null;

  public PDFParser(InputStream pIn) throws FatalException, IOException
  {
    parse(pIn);
  }

  /**
   * @param pTmpDir directory where the input is copied to while it is read
   */
  public PDFParser(InputStream pIn, String pTmpDir) throws FatalException, IOException
  {
    // The input is copied to a file and loaded from there; if loading fails, the copy is deleted
    // before the error is wrapped.
    mTmpFile = TmpFile.createTmpFile("xdomerge", ".pdf", pTmpDir);
    Files.copy(pIn, mTmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    try
    {
      read(Loader.loadPDF(mTmpFile));
    }
    catch (IOException ioe)
    {
      clean();
      throw new FatalException(ioe.toString());
    }
  }

  /**
   * Reads a document into this parser's table, replacing its contents.
   */
  public void parse(InputStream pIn) throws FatalException, IOException
  {
    // The whole stream is buffered in memory before loading.
    RandomAccessReadBuffer input = new RandomAccessReadBuffer(pIn);
    try
    {
      read(Loader.loadPDF(input));
    }
    catch (IOException ioe)
    {
      throw new FatalException(ioe.toString());
    }
  }

  private void read(PDDocument pDoc) throws IOException
  {
    try
    {
      COSDocument doc = pDoc.getDocument();
      mVersion = Float.toString(pDoc.getVersion());
      // Clearing every table and the form collector lets parse be called again on a new document
      // without leftovers.
      mObjectStorage.clear();
      mObjectNumbers.clear();
      mReuseNumbers.clear();
      mAllocFlags.clear();
      mFormCollector = null;

      Map xref = doc.getXrefTable();
      // The highest object number in the xref sets the table size, so numbers are dense from 0
      // even where the file has gaps.
      long last = 0;
      for (Iterator it = xref.keySet().iterator(); it.hasNext(); )
        last = Math.max(last, ((COSObjectKey)it.next()).getNumber());
      for (int i = 0; i <= last; i++)
      {
        mObjectNumbers.addElement(new Integer(i));
        // Every number starts free with empty text. Object 0 gets generation 65535 as the head of
        // the free list, and the rest get 0 until their object is read.
        mReuseNumbers.addElement(new Integer(i == 0 ? 65535 : 0));
        mAllocFlags.addElement("f");
        mObjectStorage.put(new Integer(i), "");
      }

      for (Iterator it = new ArrayList(xref.keySet()).iterator(); it.hasNext(); )
      {
        COSObjectKey key = (COSObjectKey)it.next();
        // A key whose object resolves to null stays free with empty text, and so do the containers
        // skipped next.
        COSBase obj = doc.getObjectFromPool(key).getObject();
        // object streams and xref streams are not carried over
        if (obj == null || (obj instanceof COSStream
            && (COSName.OBJ_STM.equals(((COSStream)obj).getCOSName(COSName.TYPE))
                || COSName.XREF.equals(((COSStream)obj).getCOSName(COSName.TYPE)))))
          continue;
        int number = (int)key.getNumber();
        StringBuilder text = new StringBuilder();
        // The text takes the form "12 0 obj\n<value>\nendobj", e.g. "12 0 obj\n<< /Type /Page
        // /Parent 3 0 R >>\nendobj".
        text.append(number).append(' ').append(key.getGeneration()).append(" obj\n");
        write(obj, text);
        text.append("\nendobj");
        mObjectStorage.put(new Integer(number), text.toString());
        // The generation and the "n" flag go in at the object's own number, which the dense fill
        // above made a valid index.
        mReuseNumbers.setElementAt(new Integer(key.getGeneration()), number);
        mAllocFlags.setElementAt("n", number);
      }

      COSDictionary trailer = doc.getTrailer();
      // A Root or Info entry that is not an indirect reference gives null.
      mRootKey = getKey(trailer.getItem(COSName.ROOT));
      mInfoKey = getKey(trailer.getItem(COSName.INFO));
    }
    finally
    {
      // Closing in finally frees the document even when writing an object fails.
      pDoc.close();
    }
  }

  private static Integer getKey(COSBase pRef)
  {
    return (pRef instanceof COSObject) ? new Integer((int)((COSObject)pRef).getKey().getNumber()) : null;
  }

  /**
   * Writes a value as text.
   */
  private static void write(COSBase pValue, StringBuilder pText) throws IOException
  {
    // Writes a value recursively; any type not handled below, such as the null object, becomes
    // "null".
    if (pValue instanceof COSObject)
    {
      COSObjectKey key = ((COSObject)pValue).getKey();
      // References are written as "N G R" and not followed, so each referenced object keeps its
      // own entry.
      pText.append(key.getNumber()).append(' ').append(key.getGeneration()).append(" R");
    }
    else if (pValue instanceof COSString)
      pText.append('<').append(((COSString)pValue).toHexString()).append('>');
    else if (pValue instanceof COSArray)
    {
      COSArray array = (COSArray)pValue;
      pText.append('[');
      for (int i = 0; i < array.size(); i++)
      {
        if (i > 0) pText.append(' ');
        write(array.get(i), pText);
      }
      pText.append(']');
    }
    else if (pValue instanceof COSDictionary)
    {
      // Each entry is written with a leading space, so a dictionary reads "<< /K v >>" and an
      // empty one "<< >>".
      pText.append("<<");
      for (Iterator it = ((COSDictionary)pValue).entrySet().iterator(); it.hasNext(); )
      {
        Map.Entry entry = (Map.Entry)it.next();
        // A stream's own /Length is skipped and written again below from the raw bytes, so it
        // matches the data that follows.
        if (pValue instanceof COSStream && COSName.LENGTH.equals(entry.getKey()))
          continue;
        pText.append(' ');
        write((COSBase)entry.getKey(), pText);
        pText.append(' ');
        write((COSBase)entry.getValue(), pText);
      }
      if (pValue instanceof COSStream)
      {
        byte[] data;
        try (InputStream in = ((COSStream)pValue).createRawInputStream())
        {
          // The raw stream keeps its encoded bytes, so any /Filter entry still applies to the
          // data.
          data = in.readAllBytes();
        }
        pText.append(" /Length ").append(data.length).append(" >>\nstream\n");
        // ISO-8859-1 maps each byte to one char, so the data come back unchanged when the text is
        // turned into bytes with the same charset.
        pText.append(new String(data, StandardCharsets.ISO_8859_1)).append("\nendstream");
      }
      else
        pText.append(" >>");
    }
    else if (pValue instanceof COSInteger)
      pText.append(((COSInteger)pValue).longValue());
    else if (pValue instanceof COSBoolean)
      pText.append(((COSBoolean)pValue).getValue());
    else if (pValue instanceof COSName || pValue instanceof COSFloat)
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Names and reals go through PDFBox's writer, which escapes name chars and formats the
      // number.
      if (pValue instanceof COSName)
        ((COSName)pValue).writePDF(out);
      else
        ((COSFloat)pValue).writePDF(out);
      pText.append(out.toString(StandardCharsets.ISO_8859_1));
    }
    else
      pText.append("null");
  }

  public Hashtable getObjectStorage()
  {
    // Returns the live table, so any changes a caller makes are what later steps see.
    return mObjectStorage;
  }

  public void setObjectStorage(Hashtable pStorage)
  {
    // Replaces only the text table; the number, generation and flag vectors stay as read and must
    // still match it.
    mObjectStorage = pStorage;
  }

  public Vector getObjectNumbers()
  {
    return mObjectNumbers;
  }

  public Vector getReuseNumbers()
  {
    return mReuseNumbers;
  }

  public Vector getAllocFlags()
  {
    return mAllocFlags;
  }

  /**
   * Returns the object number of the catalog as read.
   */
  public Integer getRootKey()
  {
    return mRootKey;
  }

  /**
   * Returns the object number of the document information, or null.
   */
  public Integer getInfoKey()
  {
    return mInfoKey;
  }

  /**
   * Returns the PDF version of the header, e.g. "1.4".
   */
  public String getVersion()
  {
    return mVersion;
  }

  public FormInfoCollector getFormCollector()
  {
    // Built on first use with the catalog number from the last read; read drops it so it is
    // rebuilt for a new document.
    if (mFormCollector == null)
      mFormCollector = new FormInfoCollector(getPDFObjectDictionary(), mRootKey);
    return mFormCollector;
  }

  public ContentsUtil getContentsUtil()
  {
    if (mContentsUtil == null)
      mContentsUtil = new ContentsUtil(this);
    return mContentsUtil;
  }

  public PDFObjectDictionary getPDFObjectDictionary()
  {
    // A new dictionary view is made on each call.
    return new PDFObjectDictionary(this);
  }

  /**
   * Compacts the table. The table is held in memory, so there is nothing to compact.
   */
  public void defragment(long pMaxSize)
  {
  }

  /**
   * Deletes the copy of the input in the temp directory.
   */
  public void clean()
  {
    if (mTmpFile != null)
      mTmpFile.delete();
    // Clearing the field means a second call does nothing.
    mTmpFile = null;
  }
}
