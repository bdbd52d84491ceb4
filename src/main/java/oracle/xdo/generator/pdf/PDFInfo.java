/*
 * Writes the document information dictionary. Setters record optional Trapped, PDF/X conformance
 * and version, a title, and a flag for dates. output always prints the Producer, then each
 * optional entry that was set. When the object is encrypted, each string value is converted to
 * ISO-8859-1 bytes, encrypted, escaped and printed as raw bytes; otherwise the string is escaped
 * and printed as text. printDicStrValue makes that choice for every entry except Producer.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.template.pdf.util.FPUtil;

public class PDFInfo extends PDFObject
{
	/**
	 * Default producer string, replaced by setProducer.
	 */
	String mProducer = "Oracle BI Publisher 11.1.1.7.0";
  private String mTrapped;
  private String mGTS_PDFXConformance;
  private String mGTS_PDFXVersion;
  private String mTitle;
  /**
   * When true, output stamps CreationDate and ModDate.
   */
  private boolean mIncludeCreationAndModDate;

  public PDFInfo(int objNo, int genNo)
  {
    mObjNo = objNo;
    mGenNo = genNo;
  }
  
  public void setProducer(String producer)
  {
    mProducer = producer;
  }
  
  public String getProducer()
  {
  	return mProducer;
  }

  public void setTrapped( String trapped )
  {
    mTrapped = trapped;
  }

  public void setGTS_PDFXConformance( String value )
  {
    mGTS_PDFXConformance = value;
  }

  public void setGTS_PDFXVersion( String value )
  {
    mGTS_PDFXVersion = value;
  }

  public void setTitle( String value )
  {
    mTitle = value;
  }

  public void includeCreationAndModDate( boolean value )
  {
    mIncludeCreationAndModDate = value;
  }

  public long output(OutputStream out)
    throws IOException
  {
    printL(getIDString() + "obj");
    printL("<<");
    printL("/Type /Info");

    if( mDoEncrypt )
    {
      print("/Producer (");

      // Escaping comes after encryption so that parentheses and backslashes that appear in the
      // cipher bytes are escaped too.
      byte[] producerIn = mProducer.getBytes("ISO8859_1");

      // encrypt it...
      producerIn = encrypt( producerIn );

      // escape...
      producerIn = PDFString.escape( producerIn );

      // print the raw bytes
      printB( producerIn );

      printL(")");
    }
    else
    {
      printL("/Producer (" + PDFString.escape(mProducer) + ")");
    }

    if( mTrapped != null )
    {
      // Trapped is written verbatim rather than as a string, so the value must already be valid
      // PDF syntax.
      printL("/Trapped "+mTrapped);
    }

    if( mGTS_PDFXConformance != null )
    {
      printDicStrValue("GTS_PDFXConformance", mGTS_PDFXConformance);
    }

    if( mGTS_PDFXVersion != null )
    {
      printDicStrValue("GTS_PDFXVersion", mGTS_PDFXVersion);
    }

    if( mIncludeCreationAndModDate )
    {
      // Both dates use the same current time, read during output, so CreationDate and ModDate
      // always match.
      Calendar curDate = Calendar.getInstance(Locale.ENGLISH);
      curDate.setTime(new Date());

      String curDateStr = FPUtil.toPDFDate(curDate);

      printDicStrValue("CreationDate", curDateStr);
      printDicStrValue("ModDate", curDateStr);
    }

    if( mTitle != null )
    {
      printDicStrValue("Title", mTitle);
    }

    printL(">>");  // end of dictionary
    printL("endobj");  // end of object

    byte[] data = getBytes();
    out.write(data);
    return data.length;
  }

  private void printDicStrValue( String key, String value )
    throws UnsupportedEncodingException
  {
    if( mDoEncrypt )
    {
      // Same encode, encrypt, escape order as the Producer branch.
      print("/"+key.trim()+" (");

      byte[] valueIn = value.getBytes("ISO8859_1");

      // encrypt it...
      valueIn = encrypt( valueIn );

      // escape it...
      valueIn = PDFString.escape( valueIn );

      // print the raw bytes
      printB( valueIn );

      printL(")");
    }
    else
    {
      // Keys are trimmed and given a leading slash, e.g. "Title" becomes /Title.
      printL("/"+key.trim()+" (" + PDFString.escape(value) + ")");
    }
  }
}
