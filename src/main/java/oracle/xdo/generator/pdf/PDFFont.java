/*
 * Builds and writes one PDF font dictionary object in one of several forms, chosen by which
 * constructor is used: a standard Type1 font, a Type1 font with custom metrics, a simple TrueType
 * font with a width table, a Type3 font, or a Type0/CIDFontType2 pair whose bytes come from a
 * PDFTTFSubset. Each constructor fixes mType and fills only the fields its form needs. output
 * switches on mType and either prints that form's dictionary into the object's buffer and writes
 * it, or hands the stream to the subset. In both cases it returns the number of bytes written.
 * getPDFFontName is a separate static helper that turns a TrueType full name into a legal PDF
 * name.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Vector;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.font.Type1CustomFont;
import oracle.xdo.common.font.Type3Font;
import oracle.xdo.common.font.subset.PDFTTFSubset;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;

/**
 * Class that represents a PDF Font.
 */
public class PDFFont extends PDFObject
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/generator/pdf/PDFFont.java,v 1.4 2007/08/08 21:45:55 pdfdev Exp $";

  /**
   * Font kinds stored in mType; each constructor sets one of them and output switches on it.
   */
  private final static int TYPE0_FOR_CIDTYPE2 = 0;
  private final static int TYPE1 = 1;
  private final static int TYPE1_CUSTOM = 2;
  private final static int TRUETYPE = 3;
  private final static int CIDTYPE0 = 4;
  private final static int CIDTYPE2 = 5;
  private final static int TYPE3 = 6;

  private int mType;

  /* Fields for Type1/TrueType */
  private String mBaseFont = null;
  private String mEncoding = null;

  /* Fields for Type0 */
  private Vector mDescendantFonts = new Vector();
  private String mFontName = null;

  /* Fields for Type1 custom font */
  private Type1CustomFont mT1C;

  /* Fields for True Type */
  private TrueTypeFont mTTF = null;
  /**
   * Object number of the font descriptor that the TrueType dictionary references; it stays -1
   * until the TrueType constructor supplies one.
   */
  private int mFontDescNo = -1;

  /* Font Subset Info */
  private PDFTTFSubset mSubset = null;


  /* Fields for Type3 */
  private int mEncObjNo;
  private int mEncGenNo;
  private int mCharProcObjNo;
  private int mCharProcGenNo;
  /**
   * Stream that receives the ToUnicode CMap when this Type3 font is output.
   */
  private PDFStream mCMapT3;
  private Type3Font mT3;
  private boolean mLocalFont = false;

  
  public 
  PDFFont(int objNo,
          int genNo,
          String fontName,
          String baseFont,
          String encoding)
  {
    mType = TYPE1;
    mObjNo = objNo;
    mGenNo = genNo;
    mFontName = fontName;
    mBaseFont = baseFont;
    mEncoding = encoding;
  }

  public PDFFont(int objNo, 
                 int genNo, 
                 String fontName, 
                 Type1CustomFont t1c)
  {
    mType = TYPE1_CUSTOM;
    mObjNo = objNo;
    mGenNo = genNo;
    mFontName = fontName;
    // The base font is the family name turned into a PDF name, and the encoding is fixed at
    // WinAnsi whatever the font is.
    mBaseFont = "/" + t1c.getFamilyName();
    mEncoding = "/WinAnsiEncoding";
    mT1C = t1c;
  }

  public PDFFont(int objNo,
                 int genNo,
                 String fontName,
                 String baseFont,
                 String encoding,
                 TrueTypeFont ttf,
                 int fontDescNo)
  {
    mType = TRUETYPE;
    mObjNo = objNo;
    mGenNo = genNo;
    mFontName = fontName;
    mBaseFont = baseFont;
    mEncoding = encoding;
    mTTF = ttf;
    mFontDescNo = fontDescNo;
  }

  /**
   * Type0 font written by the given subset
   */
  public
  PDFFont(int objNo, int genNo, String fontName, PDFTTFSubset subset)
  {
    // This form writes nothing itself; output passes the stream to the subset's writeType0.
    mType = TYPE0_FOR_CIDTYPE2;
    mObjNo = objNo;
    mGenNo = genNo;
    mFontName = fontName;
    mSubset = subset;
  }

  /**
   * For embedding (with subsetting) based on CID
   */
  public
  PDFFont(int objNo, int genNo, PDFTTFSubset subset)
  {
    // No display name is kept for this form; output passes the stream to writeCIDType2.
    mType = CIDTYPE2;
    mObjNo = objNo;
    mGenNo = genNo;
    mSubset = subset;
  }

  public PDFFont(int objNo,
                 int genNo,
                 int encNo,
                 int encGenNo,
                 int charProcNo,
                 int charProcGenNo,
                 String fontname,
                 PDFStream toUnicode,
                 Type3Font type3)
  {
    mType = TYPE3;
    mObjNo = objNo;
    mGenNo = genNo;
    mEncObjNo = encNo;
    mEncGenNo = encGenNo;
    mCharProcObjNo = charProcNo;
    mCharProcGenNo = charProcGenNo;;
    mFontName = fontname;
    mCMapT3 = toUnicode;
    mT3 = type3;
  }
  
  public String getFontDisplayName()
  {
    return mFontName;
  }

  public void addDescendantFont(PDFFont f)
  {
    mDescendantFonts.addElement(f);
  }

  /**
   * Add a string to this font (i.e. register as a used string)
   */
  public String addString(String str)
  {
    // Only fonts built from a PDFTTFSubset can register strings; the return value is whatever the
    // subset gives back for the string.
    return mSubset.addString(str);
  }

  public boolean isLocalFont()
  {
    return mLocalFont;
  }

  public void setLocalFont(boolean local)
  {
    mLocalFont = local;
  }
  
  /**
   * Create a PDF Font name from a TrueTypeFont object.
   * BNF:
   *   name ::= '/' name-char*
   *   name-char ::= Zchar|allowed-ascii|'#'
   */
  public static String getPDFFontName(TrueTypeFont ttf)
  {
    StringBuffer name = new StringBuffer();
    name.append('/');
    String fullName = ttf.getFullName();
    // Each character goes one of three ways: control characters, space and the delimiters / ( ) #
    // become '#' plus two hex digits, characters above '~' become 'Z', and the rest are copied;
    // e.g. "Arial Bold" gives "/Arial#20Bold" and 'é' gives 'Z'.
    for(int i = 0; i < fullName.length(); i++)
    {
      int c = fullName.charAt(i);
      if(c < 0x21 || 
         c == '/' ||
         c == '(' ||
         c == ')' ||
         c == '#')
      {
        name.append('#');
        name.append(Hex.hex(c, 2));
      }
      else 
      if(c < 0x21 || c > 0x7e)
      {
        name.append('Z');
      }
      else
      {
        name.append((char)c);
      }
    }
    return name.toString();
  }

  public long output(OutputStream o)
    throws IOException
  {
    byte[] bytes;
    long len = 0;

    // Each dictionary branch prints into this object's buffer, then writes the buffer and returns
    // its length; the subset branches let the subset write and report the length.
    switch(mType)
    {

    case TYPE1:
      printL(getIDString() + "obj");
      printL("<<");
      printL("/Type /Font");
      printL("/Subtype /Type1");
      // Base font and encoding are optional for standard Type1 fonts and are left out when null.
      if(mBaseFont != null)
      {
        printL("/BaseFont " + mBaseFont);
      }
      if(mEncoding != null)
      {
        printL("/Encoding " + mEncoding);
      }
      printL(">>");
      printL("endobj");

      bytes = getBytes();
      o.write(bytes);
      len = bytes.length;
      break;

    case TYPE1_CUSTOM:
      printL(getIDString() + "obj");
      printL("<<");
      printL("/Type /Font");
      printL("/Subtype /Type1");
      if(mBaseFont != null)
      {
        printL("/BaseFont " + mBaseFont);
      }
      if(mEncoding != null)
      {
        printL("/Encoding " + mEncoding);
      }
      printL("/FirstChar " + mT1C.getFirstChar());
      printL("/LastChar " + mT1C.getLastChar());
      print("/Widths [");
      int[] widths = mT1C.getWidths();
      // One width is printed for each code from FirstChar to LastChar inclusive, with widths[0]
      // belonging to FirstChar; for 32..126 that is 95 entries, so the widths array must hold at
      // least that many.
      for(int i = 0; i < mT1C.getLastChar() - mT1C.getFirstChar() + 1; i++)
      {
        print(" " + widths[i]);
      }
      printL(" ]");
      // The descriptor is referenced as the object right after this one, generation 0, so the
      // caller must give the descriptor object number mObjNo + 1.
      printL("/FontDescriptor " + (mObjNo + 1) + " 0 R");
      printL(">>");
      printL("endobj");

      bytes = getBytes();
      o.write(bytes);
      len = bytes.length;
      break;

    case TRUETYPE:
      printL(getIDString() + "obj");
      printL("<<");
      printL("/Type /Font");
      printL("/Subtype /TrueType");
      printL("/BaseFont " + mBaseFont);
      printL("/Encoding " + mEncoding);
      printL("/FontDescriptor " + mFontDescNo + " 0 R");
      // The width table covers the fixed range 32..255, which is 224 entries, matching the
      // FirstChar and LastChar written here.
      printL("/FirstChar 32");
      printL("/LastChar 255");
      int unitsPerEm = mTTF.getUnitsPerEm();
      print("/Widths [");
      // widths scaled to 1000 units per em
      for(int i = 32; i < 256; i++)
      {
        int aw = mTTF.getAdvanceWidth(mTTF.charToIndex(i));
        // Integer division drops the fraction; e.g. an advance of 1229 units in a 2048-unit em
        // gives 600.
        print(" " + aw * 1000 / unitsPerEm);
      }
      printL(" ]");
      printL(">>");
      printL("endobj");

      bytes = getBytes();
      o.write(bytes);
      len = bytes.length;
      break;

    case TYPE3:
       printL(getIDString()+"obj");   // print the header "[objno] [genno] obj"
       printL("<<");
       printL("/Type /Font");
       printL("/Subtype /Type3");

       // Font BBox
       //
       printL(getArrayAsString("/FontBBox", mT3.getBBox()));

       // The first and fourth matrix entries are printed through BigDecimal, which writes the
       // exact decimal expansion of the double; the other four go through f2s as floats.
       double[] matrix = mT3.getFontMatrix();
       StringBuffer masb = new StringBuffer(1024);
       masb.append("/FontMatrix [")
              .append(new BigDecimal(matrix[0]));
       masb.append(" ").append(f2s( (float)matrix[1]));
       masb.append(" ").append(f2s( (float)matrix[2]));
       masb.append(" ").append(new BigDecimal(matrix[3]));
       masb.append(" ").append(f2s( (float)matrix[4]));
       masb.append(" ").append(f2s( (float)matrix[5] )).append("]");

       printL(masb.toString());

       // CharProcs and Encoding are separate objects, referenced by the object and generation
       // numbers passed to the constructor.
       printL("/CharProcs "+mCharProcObjNo+" "+mCharProcGenNo+" R");
       printL("/Encoding "+mEncObjNo+" "+mEncGenNo+" R");
       printL("/FirstChar " + mT3.getFirstChar());
       printL("/LastChar " + mT3.getLastChar());
       printL( getArrayAsString("/Widths", mT3.getWidths()) );
       // The CMap content is appended to the ToUnicode stream here, during this font's output, not
       // when the font is built.
       printL("/ToUnicode "+mCMapT3.getIDString()+"R");
       mCMapT3.appendL(mT3.createPDFCMapTable());
       printL(">>");
       printL("endobj");

       bytes = getBytes();
       o.write(bytes);
       len = bytes.length;

       break;

    case TYPE0_FOR_CIDTYPE2:


      // Without a subset nothing is written; the error is logged and 0 is returned.
      if( mSubset != null )
      {
        len = mSubset.writeType0(o);
      }
      else
      {
        Logger.log(this,"Unexpected error!! FSE is not set.", Logger.ERROR);
      }

      break;

    case CIDTYPE2:

      if( mSubset != null )
      {
        len = mSubset.writeCIDType2(o);
      }
      else
      {
        Logger.log(this, "Unexpected error!! FSE is not set.", Logger.ERROR);
      }
      break;

    // CIDType0 has no output branch, so nothing is written and 0 is returned.
    case CIDTYPE0:
    default:
    }
    return len;
  }
}
