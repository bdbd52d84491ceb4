package oracle.xdo.generator.pdf;

import java.awt.color.ColorSpace;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import oracle.xdo.common.font.BaseFont;
import oracle.xdo.common.font.Font;
import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.font.Type1CustomFont;
import oracle.xdo.common.font.Type1Font;
import oracle.xdo.common.font.subset.PDFTTFSubset;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.Image;
import oracle.xdo.generator.pdf.flash.FlashAction;
import oracle.xdo.generator.pdf.flash.FlashAnnot;
import oracle.xdo.generator.pdf.flash.FlashFilespec;
import oracle.xdo.generator.pdf.flash.FlashStream;
import oracle.xdo.generator.pdf.flash.FlashXObject;
import oracle.xdo.svg.SVGRenderer;

/**
 * Generator of PDF documents. It numbers the objects, keeps the content of
 * the pages, their resources, fonts, images, links and outlines, and on
 * close writes all objects, the cross-reference table and the trailer.
 * <p>
 * Settings ("pdf-*" properties, see PDFProperties) are given with
 * setProperties before open.
 */
public class PDFGenerator extends Generator
{
  /**
   * Path commands of drawPath and fillPath: the command of point i is in
   * bits 2i and 2i+1 of the mask (points after the 16th are LINETO). The
   * first point always starts the path; CLOSE draws a line to the point
   * and closes the sub-path.
   */
  public static final int LINETO = 0;
  public static final int MOVETO = 1;
  public static final int CLOSE = 2;

  protected static final String EOL = PDFObject.EOL;

  /** Passwords are padded with these bytes (standard security handler). */
  private static final byte[] PAD = {
    0x28, (byte)0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte)0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56,
    (byte)0xFF, (byte)0xFA, 0x01, 0x08, 0x2E, 0x2E, 0x00, (byte)0xB6, (byte)0xD0, 0x68,
    0x3E, (byte)0x80, 0x2F, 0x0C, (byte)0xA9, (byte)0xFE, 0x64, 0x53, 0x69, 0x7A};

  protected PDFProperties mProps;
  protected boolean mGenCIDSet = false;
  protected boolean mGenCIDToGIDMap = false;
  protected boolean mTransparencySupported = true;
  protected PDFInfo mInfo;
  protected byte[] mFileID;
  protected PDFCatalog mRoot;
  /** Colour space of the image samples. */
  protected ColorSpace mDestCS;
  protected OutputStream mOut;
  protected long mCurOffset;

  private boolean mCloseOut;
  private int mObjCount;
  private Vector mObjs;
  private byte[] mEncKey;
  private boolean mAES;
  private PDFObject mEncrypt;

  private PDFPages mPages;
  private Vector mPageList;
  private PDFPage mPage;
  private PDFStream mContent;
  private PDFResources mResources;
  private float mPageWidth = 612f;
  private float mPageHeight = 792f;
  private int mOrigin = ORIGIN_LEFT_TOP;

  private Hashtable mFonts;
  private Font mFont;
  private Font mFallbackFont;
  private boolean mUseType1 = true;
  private String mLocale;
  private float mTextX, mTextY, mLineStartX, mLineHeight;
  /** Colour, line width and dash, set again after a Q. */
  private String mColor = "0 g 0 G";
  private String mLineWidth = "1 w";
  private String mDash = "[] 0 d";

  private Hashtable mImageCache = new Hashtable();
  private Hashtable mImages;
  private Hashtable mGStates;
  private Hashtable mDests;
  private PDFOutline mOutline;
  private Vector mOutlines;
  private int mFlashNo;

  /** Font of a document: its PDF font and resource name. */
  private static class FontEntry
  {
    String mName;
    PDFFont mFont;
    PDFTTFSubset mSubset;
  }

  /**
   * Image of getImage: the file data with its type, size and resolution.
   */
  public static class PDFGeneratorImage extends Image
  {
    private String mURI;
    private byte[] mData;
    private int mType = UNKNOWN;
    private int mWidth;
    private int mHeight;
    private int mXRes = 72;
    private int mYRes = 72;

    public PDFGeneratorImage(String uri, byte[] data) throws IOException
    {
      mURI = uri;
      mData = data;
      ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
      Iterator readers = ImageIO.getImageReaders(iis);
      if (!readers.hasNext())
        throw new IOException("Unknown image format: " + uri);
      ImageReader reader = (ImageReader)readers.next();
      reader.setInput(iis);
      String format = reader.getFormatName().toLowerCase();
      mType = format.equals("jpeg") ? JPEG : format.equals("png") ? PNG
        : format.equals("gif") ? GIF : format.equals("bmp") ? BMP : UNKNOWN;
      mWidth = reader.getWidth(0);
      mHeight = reader.getHeight(0);
      IIOMetadataNode root = (IIOMetadataNode)reader.getImageMetadata(0)
        .getAsTree("javax_imageio_1.0");
      mXRes = dpi(root, "HorizontalPixelSize", mXRes);
      mYRes = dpi(root, "VerticalPixelSize", mYRes);
      reader.dispose();
    }

    /** Resolution from the pixel size in mm of the standard metadata. */
    private static int dpi(IIOMetadataNode root, String name, int dflt)
    {
      org.w3c.dom.NodeList nodes = root.getElementsByTagName(name);
      if (nodes.getLength() == 0)
        return dflt;
      float mm = Float.parseFloat(((IIOMetadataNode)nodes.item(0)).getAttribute("value"));
      return mm > 0 ? Math.round(25.4f / mm) : dflt;
    }

    public String getURI() { return mURI; }
    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }
    public int getXResolution() { return mXRes; }
    public int getYResolution() { return mYRes; }
    public int getType() { return mType; }
  }

  public PDFGenerator()
  {
    this(new PDFProperties());
  }

  public PDFGenerator(PDFProperties props)
  {
    mProps = props;
    initProperties();
  }

  public void initProperties()
  {
    mProps.init();
  }

  /** Settings for the next document (see PDFProperties). */
  public void setProperties(Properties props)
  {
    for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
    {
      String key = (String)e.nextElement();
      mProps.setProperty(key, props.getProperty(key));
    }
  }

  public Properties getProperties()
  {
    Properties props = new Properties();
    mProps.getProperties(props);
    return props;
  }

  public void setCoordinateSystem(int origin)
  {
    mOrigin = origin;
  }

  public void setLocale(String locale)
  {
    mLocale = locale;
    initFallbackFonts(locale);
  }

  // ---------------------------------------------------------------- document

  public void open(String filename) throws IOException
  {
    open(new BufferedOutputStream(new java.io.FileOutputStream(filename)));
    mCloseOut = true;
  }

  public void open(OutputStream ostr)
  {
    mOut = ostr;
    mCloseOut = false;
    mCurOffset = 0;
    initDocument();
    writePDFHeader();
  }

  /**
   * Start a new document: the catalog, the page tree, the document
   * information, the encryption and the fonts.
   */
  protected void initDocument()
  {
    mObjCount = 0;
    mObjs = new Vector();
    mPageList = new Vector();
    mFonts = new Hashtable();
    mImages = new Hashtable();
    mGStates = new Hashtable();
    mDests = new Hashtable();
    mOutlines = new Vector();
    mOutline = null;
    mPage = null;
    mResources = null;
    mEncKey = null;
    mEncrypt = null;
    mDestCS = ColorSpace.getInstance(ColorSpace.CS_sRGB);
    try
    {
      if (mProps.mFileID != null)
        mFileID = mProps.mFileID.getBytes("ISO-8859-1");
      else
        mFileID = MessageDigest.getInstance("MD5").digest(
          (System.currentTimeMillis() + "/" + new SecureRandom().nextLong()).getBytes());
    }
    catch (Exception e)
    {
      Logger.log(e);
    }

    String encrypt = mProps.mDoEncrypt ? initEncryption() : null;

    mRoot = new PDFCatalog(getNewObjNo(), 0);
    registerObj(mRoot);
    mPages = new PDFPages(getNewObjNo(), 0);
    registerObj(mPages);
    mRoot.addPages(mPages);
    mRoot.setViewerPreferences(mProps);
    mRoot.setPageMode(mProps.mPageMode);
    mInfo = new PDFInfo(getNewObjNo(), 0);
    mInfo.setTitle(mProps.mDocumentTitle);
    mInfo.includeCreationAndModDate(mProps.mIncludeCreationAndModDate);
    registerObj(mInfo);
    if (encrypt != null)
    {
      mEncrypt = new PDFObject(getNewObjNo(), 0, encrypt);
      registerObj(mEncrypt);
      mEncrypt.setEncryptKey(null, false);
    }
    initFonts();
    initFallbackFonts(mLocale);
  }

  /** New object number. */
  public int getNewObjNo()
  {
    return ++mObjCount;
  }

  /** Add the object to the document; it is written on close. */
  public void registerObj(PDFObject obj)
  {
    obj.doCompress(mProps.mDoCompress);
    obj.setEncryptKey(mEncKey, mAES);
    mObjs.addElement(obj);
  }

  protected void writePDFHeader()
  {
    float version = mProps.mPDFVersion > 0 ? mProps.mPDFVersion : mAES ? 1.6f : 1.5f;
    String header = "%PDF-" + PDFObject.f2s(version) + EOL
      + "%" + new String(new char[] {0xe2, 0xe3, 0xcf, 0xd3}) + EOL;
    try
    {
      mOut.write(header.getBytes("ISO-8859-1"));
      mCurOffset = header.length();
    }
    catch (IOException e)
    {
      Logger.log(e);
    }
  }

  /** Register the core fonts. */
  protected void initFonts()
  {
    initFonts(true);
  }

  /**
   * Register the core fonts Helvetica, Times, Courier (four styles each),
   * Symbol and ZapfDingbats for the families that are not registered.
   * @param useType1 false registers none, and text in a core font is not
   * drawn: core fonts are not embedded
   */
  protected void initFonts(boolean useType1)
  {
    mUseType1 = useType1;
    if (!useType1)
      return;
    String[][] core = {
      {"Helvetica", "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique"},
      {"Times", "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic"},
      {"Courier", "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique"},
      {"Symbol", "Symbol"}, {"ZapfDingbats", "ZapfDingbats"}};
    for (int i = 0; i < core.length; i++)
    {
      for (int style = 0; style < core[i].length - 1; style++)
      {
        if (!isRegistered(core[i][0], style))
          mFontFactory.registerType1Font(core[i][0], style, core[i][style + 1]);
      }
    }
  }

  protected void initFallbackFonts(String locale)
  {
    initFallbackFonts(locale, true);
  }

  /**
   * Choose the font of text drawn while no font is set.
   * @param useType1 false: there is none, as core fonts are not embedded
   */
  protected void initFallbackFonts(String locale, boolean useType1)
  {
    mFallbackFont = useType1 ? getFont("Helvetica", Font.NORMAL, 12f) : null;
  }

  /**
   * Compute the keys of the standard security handler from the passwords,
   * the permissions and the file ID.
   * @return the encryption dictionary
   */
  private String initEncryption()
  {
    int level = mProps.mEncryptionLevel;
    int rev = level == PDFProperties.ENC_LEVEL_RC4_40 ? 2
      : level == PDFProperties.ENC_LEVEL_RC4_128 ? 3 : 4;
    int n = rev == 2 ? 5 : 16;
    int p = mProps.getPermissions();
    try
    {
      byte[] user = pad(mProps.mUserPass);
      byte[] owner = pad(mProps.mOwnerPass != null && mProps.mOwnerPass.length() > 0
                         ? mProps.mOwnerPass : mProps.mUserPass);
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] ownerKey = hashKey(md5.digest(owner), n, rev);
      byte[] o = rc4Rounds(ownerKey, user, rev);

      md5.update(user);
      md5.update(o);
      md5.update(new byte[] {(byte)p, (byte)(p >> 8), (byte)(p >> 16), (byte)(p >> 24)});
      md5.update(mFileID);
      byte[] key = hashKey(md5.digest(), n, rev);

      byte[] u;
      if (rev == 2)
      {
        u = PDFObject.rc4(key, PAD);
      }
      else
      {
        md5.update(PAD);
        md5.update(mFileID);
        u = new byte[32];
        System.arraycopy(rc4Rounds(key, md5.digest(), rev), 0, u, 0, 16);
      }
      mEncKey = key;
      mAES = rev == 4;
      String dict = "<< /Filter /Standard /V " + (rev == 2 ? 1 : rev == 3 ? 2 : 4)
        + " /R " + rev + (rev == 2 ? "" : " /Length 128");
      if (rev == 4)
        dict += " /CF << /StdCF << /CFM /AESV2 /AuthEvent /DocOpen /Length 16 >> >>"
          + " /StmF /StdCF /StrF /StdCF";
      return dict + " /O <" + PDFString.dump(o) + "> /U <" + PDFString.dump(u) + "> /P " + p
        + " >>";
    }
    catch (Exception e)
    {
      Logger.log(e);
      return null;
    }
  }

  private static byte[] pad(String password) throws IOException
  {
    byte[] pw = (password != null ? password : "").getBytes("ISO-8859-1");
    byte[] b = new byte[32];
    int len = Math.min(pw.length, 32);
    System.arraycopy(pw, 0, b, 0, len);
    System.arraycopy(PAD, 0, b, len, 32 - len);
    return b;
  }

  /** First n bytes of the digest, hashed 50 times more from revision 3 on. */
  private static byte[] hashKey(byte[] digest, int n, int rev) throws Exception
  {
    byte[] key = new byte[n];
    System.arraycopy(digest, 0, key, 0, n);
    for (int i = 0; rev >= 3 && i < 50; i++)
    {
      System.arraycopy(MessageDigest.getInstance("MD5").digest(key), 0, key, 0, n);
    }
    return key;
  }

  /** RC4 with the key, then 19 times more with the key XOR i (revision 3+). */
  private static byte[] rc4Rounds(byte[] key, byte[] data, int rev) throws Exception
  {
    data = PDFObject.rc4(key, data);
    for (int i = 1; rev >= 3 && i <= 19; i++)
    {
      byte[] k = new byte[key.length];
      for (int j = 0; j < k.length; j++)
        k[j] = (byte)(key[j] ^ i);
      data = PDFObject.rc4(k, data);
    }
    return data;
  }

  /**
   * Write all objects, the cross-reference table and the trailer.
   */
  public void close()
  {
    try
    {
      if (mOutline != null)
        mOutline.resolveRelations();
      Hashtable offsets = new Hashtable();
      // fonts register their descriptors and font files while they are written
      for (int i = 0; i < mObjs.size(); i++)
      {
        PDFObject obj = (PDFObject)mObjs.elementAt(i);
        offsets.put(Integer.valueOf(obj.mObjNo), Long.valueOf(mCurOffset));
        mCurOffset += obj.output(mOut);
      }
      StringBuffer sb = new StringBuffer();
      sb.append("xref").append(EOL).append("0 ").append(mObjCount + 1).append(EOL);
      sb.append("0000000000 65535 f\r\n");
      for (int i = 1; i <= mObjCount; i++)
      {
        Long offset = (Long)offsets.get(Integer.valueOf(i));
        sb.append(offset != null ? String.format("%010d 00000 n\r\n", offset)
                  : "0000000000 00001 f\r\n");
      }
      String id = "<" + PDFString.dump(mFileID) + ">";
      sb.append("trailer").append(EOL).append("<< /Size ").append(mObjCount + 1);
      sb.append(" /Root ").append(mRoot.getIDString()).append("R /Info ");
      sb.append(mInfo.getIDString()).append("R /ID [").append(id).append(id).append("]");
      if (mEncrypt != null)
        sb.append(" /Encrypt ").append(mEncrypt.getIDString()).append("R");
      sb.append(" >>").append(EOL).append("startxref").append(EOL).append(mCurOffset);
      sb.append(EOL).append("%%EOF").append(EOL);
      mOut.write(sb.toString().getBytes("ISO-8859-1"));
      mOut.flush();
      if (mCloseOut)
        mOut.close();
    }
    catch (IOException e)
    {
      Logger.log(e);
    }
    mObjs = null;
  }

  // ------------------------------------------------------------------- pages

  public void newPage(float width, float height)
  {
    mPageWidth = width;
    mPageHeight = height;
    if (mResources == null || !mProps.mUseOneResources)
    {
      mResources = new PDFResources(getNewObjNo(), 0);
      registerObj(mResources);
    }
    mPage = new PDFPage(getNewObjNo(), 0, mPages, mResources);
    mPage.setPageSize(width, height);
    registerObj(mPage);
    mPages.addPage(mPage);
    mPageList.addElement(mPage);
    mContent = new PDFStream(getNewObjNo(), 0, PDFStream.STREAM_MEM);
    registerObj(mContent);
    mPage.addContents(mContent);
    restoreState();
  }

  public void newPage()
  {
    newPage(mPageWidth, mPageHeight);
  }

  /** y in PDF coordinates. */
  private float py(float y)
  {
    return mOrigin == ORIGIN_LEFT_TOP ? mPageHeight - y : y;
  }

  private static String f2s(float f)
  {
    return PDFObject.f2s(f);
  }

  /** "x y w h" of the box whose top left corner is (x, y). */
  private String box(float x, float y, float w, float h)
  {
    return f2s(x) + " " + f2s(py(y) - h) + " " + f2s(w) + " " + f2s(h);
  }

  private void restoreState()
  {
    mContent.appendL(mColor + " " + mLineWidth + " " + mDash);
  }

  // -------------------------------------------------------------------- text

  public void setFont(Font font)
  {
    mFont = font;
  }

  public void setTextPosition(float x, float y)
  {
    mTextX = mLineStartX = x;
    mTextY = y;
  }

  public void setTextLineHeight(float lineHeight)
  {
    mLineHeight = lineHeight;
  }

  public void newLine()
  {
    mTextX = mLineStartX;
    mTextY += mOrigin == ORIGIN_LEFT_TOP ? mLineHeight : -mLineHeight;
  }

  /**
   * Draw the text at the text position, which moves to the end of the text.
   */
  public void drawText(String text)
  {
    Font font = mFont != null ? mFont : mFallbackFont;
    if (font == null || !mUseType1 && font.getBaseFont().getFontType() == 0)
    {
      Logger.log("No font to draw text: " + text, Logger.ERROR);
      return;
    }
    FontEntry fe = getFontEntry(font.getBaseFont());
    String str;
    if (fe.mSubset != null)
    {
      str = "<" + fe.mSubset.addString(text) + ">";
    }
    else
    {
      try
      {
        str = "(" + PDFString.escape(new String(text.getBytes("Cp1252"), "ISO-8859-1")) + ")";
      }
      catch (IOException e)
      {
        str = "(" + PDFString.escape(text) + ")";
      }
    }
    mResources.addFont(fe.mName, fe.mFont);
    mContent.appendL("BT /" + fe.mName + " " + f2s(font.getSize()) + " Tf " + f2s(mTextX) + " "
                     + f2s(py(mTextY)) + " Td " + str + " Tj ET");
    mTextX += font.getBaseFont().getWidth(text, font.getSize());
  }

  /**
   * The document's font for the font metrics: a Type0 font with a subset
   * for TrueType, an embedded Type1 font for a PFB and PFM, else a core
   * Type1 font.
   */
  private FontEntry getFontEntry(BaseFont bf)
  {
    // core fonts by name: the font factory makes a new one for each fallback
    Object key = bf.getFontType() == 0 ? (Object)((Type1Font)bf).getLogicalName() : bf;
    FontEntry fe = (FontEntry)mFonts.get(key);
    if (fe != null)
      return fe;
    fe = new FontEntry();
    fe.mName = "F" + (mFonts.size() + 1);
    if (bf.getFontType() == 1)
    {
      int type0No = getNewObjNo();
      int cidNo = getNewObjNo();
      fe.mSubset = new PDFTTFSubset((TrueTypeFont)bf, this, type0No, cidNo,
                                    mGenCIDSet, mGenCIDToGIDMap);
      fe.mFont = new PDFFont(type0No, 0, "/" + fe.mName, fe.mSubset);
      registerObj(fe.mFont);
      registerObj(new PDFFont(cidNo, 0, fe.mSubset));
    }
    else if (bf.getFontType() == 3)
    {
      Type1CustomFont t1c = (Type1CustomFont)bf;
      fe.mFont = new PDFFont(getNewObjNo(), 0, "/" + fe.mName, t1c);
      registerObj(fe.mFont);
      int descNo = getNewObjNo(); // the font's number + 1, where it refers to
      String file = "";
      try
      {
        file = " /FontFile " + getFontFile(t1c.getPFBPath()).getIDString() + "R";
      }
      catch (IOException e)
      {
        Logger.log(e);
      }
      int[] bbox = t1c.getBBox();
      registerObj(new PDFObject(descNo, 0,
        "<< /Type /FontDescriptor /FontName /" + t1c.getFamilyName()
        + " /Flags " + t1c.getFlags()
        + " /FontBBox [" + bbox[0] + " " + bbox[1] + " " + bbox[2] + " " + bbox[3] + "]"
        + " /ItalicAngle " + t1c.getItalicAngle() + " /Ascent " + t1c.getAscent()
        + " /Descent " + -t1c.getDescent() + " /CapHeight " + t1c.getCapHeight()
        + " /StemV 80" + file + " >>"));
    }
    else
    {
      String name = "Helvetica";
      String enc = "WinAnsiEncoding";
      if (bf.getFontType() == 0)
      {
        name = ((Type1Font)bf).getLogicalName();
        enc = ((Type1Font)bf).getPDFEncoding();
      }
      else
      {
        Logger.log("Font type " + bf.getFontType() + " of " + bf.getFullName()
                   + " not supported; Helvetica used.", Logger.ERROR);
      }
      fe.mFont = new PDFFont(getNewObjNo(), 0, "/" + fe.mName, "/" + name,
                             enc != null ? "/" + enc : null);
      registerObj(fe.mFont);
    }
    mFonts.put(key, fe);
    return fe;
  }

  /**
   * The font program of the PFB file as a stream; /Length1, /Length2 and
   * /Length3 are the lengths of its clear text, binary and trailer segments.
   */
  private PDFStream getFontFile(String pfbPath) throws IOException
  {
    byte[] pfb = Files.readAllBytes(Paths.get(pfbPath));
    PDFStream file = new PDFStream(getNewObjNo(), 0, PDFStream.STREAM_MEM);
    int[] len = new int[3];
    for (int pos = 0; pos + 6 <= pfb.length && pfb[pos + 1] != 3;)
    {
      int n = (pfb[pos + 2] & 0xFF) | (pfb[pos + 3] & 0xFF) << 8 | (pfb[pos + 4] & 0xFF) << 16
        | (pfb[pos + 5] & 0xFF) << 24;
      file.append(pfb, pos + 6, n);
      len[pfb[pos + 1] == 2 ? 1 : len[1] > 0 ? 2 : 0] += n;
      pos += 6 + n;
    }
    file.setAdditionalEntries("/Length1 " + len[0] + " /Length2 " + len[1] + " /Length3 " + len[2]);
    registerObj(file);
    return file;
  }

  // ---------------------------------------------------------------- graphics

  public void drawLine(float x0, float y0, float x1, float y1)
  {
    mContent.appendL(f2s(x0) + " " + f2s(py(y0)) + " m " + f2s(x1) + " " + f2s(py(y1)) + " l S");
  }

  public void drawRect(float x, float y, float width, float height)
  {
    mContent.appendL(box(x, y, width, height) + " re S");
  }

  public void fillRect(float x, float y, float width, float height)
  {
    mContent.appendL(box(x, y, width, height) + " re f");
  }

  private void path(float[] sx, float[] sy, int cmdmask, String paint)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < sx.length; i++)
    {
      int cmd = i < 16 ? (cmdmask >>> (2 * i)) & 3 : LINETO;
      sb.append(f2s(sx[i])).append(' ').append(f2s(py(sy[i])));
      sb.append(i == 0 || cmd == MOVETO ? " m " : " l ");
      if (cmd == CLOSE)
        sb.append("h ");
    }
    mContent.appendL(sb + paint);
  }

  public void drawPath(float[] sx, float[] sy, int cmdmask)
  {
    path(sx, sy, cmdmask, "S");
  }

  public void fillPath(float[] sx, float[] sy, int cmdmask)
  {
    path(sx, sy, cmdmask, "f");
  }

  public void fillPathEO(float[] sx, float[] sy, int cmdmask)
  {
    path(sx, sy, cmdmask, "f*");
  }

  public void setGray(float gray)
  {
    mColor = f2s(gray) + " g " + f2s(gray) + " G";
    mContent.appendL(mColor);
  }

  public void setColor(float r, float g, float b)
  {
    String rgb = f2s(r) + " " + f2s(g) + " " + f2s(b);
    mColor = rgb + " rg " + rgb + " RG";
    mContent.appendL(mColor);
  }

  public void setColor(int r, int g, int b)
  {
    setColor(r / 255f, g / 255f, b / 255f);
  }

  public void setLineWidth(float w)
  {
    mLineWidth = f2s(w) + " w";
    mContent.appendL(mLineWidth);
  }

  /**
   * @param intervals lengths of the dashes and the gaps between them, in
   * turn (their signs are ignored); empty for a solid line
   */
  public void setDashPattern(int[] intervals, int phase)
  {
    StringBuffer sb = new StringBuffer("[");
    for (int i = 0; i < intervals.length; i++)
      sb.append(i > 0 ? " " : "").append(Math.abs(intervals[i]));
    mDash = sb.append("] ").append(phase).append(" d").toString();
    mContent.appendL(mDash);
  }

  /**
   * Graphics state with the opacities for the following drawing.
   * @return its resource name
   */
  public String createGraphState(float strokeOpacity, float fillOpacity)
  {
    String key = strokeOpacity + "/" + fillOpacity;
    PDFExtGState gs = (PDFExtGState)mGStates.get(key);
    if (gs == null)
    {
      gs = new PDFExtGState(getNewObjNo(), 0);
      gs.setStrokeOpacity(strokeOpacity);
      gs.setFillOpacity(fillOpacity);
      gs.setName("GS" + (mGStates.size() + 1));
      registerObj(gs);
      mGStates.put(key, gs);
    }
    mResources.addExtGState(gs.getName(), gs);
    mContent.appendL("/" + gs.getName() + " gs");
    return gs.getName();
  }

  public void startClip(float x, float y, float width, float height)
  {
    mContent.appendL("q " + box(x, y, width, height) + " re W n");
  }

  public void endClip()
  {
    mContent.appendL("Q");
    restoreState();
  }

  /**
   * Rotate the following drawing counterclockwise by the degrees around the
   * centre of the box.
   */
  public void startRotation(float degree, float x, float y, float width, float height)
  {
    double a = Math.toRadians(degree);
    float c = (float)Math.cos(a);
    float s = (float)Math.sin(a);
    float cx = x + width / 2;
    float cy = py(y) - height / 2;
    mContent.appendL("q " + f2s(c) + " " + f2s(s) + " " + f2s(-s) + " " + f2s(c) + " "
                     + f2s(cx - c * cx + s * cy) + " " + f2s(cy - s * cx - c * cy) + " cm");
  }

  public void endRotation()
  {
    mContent.appendL("Q");
    restoreState();
  }

  /**
   * Hand the SVG to the SVG renderer.
   */
  public void drawSVG(float x, float y, float width, float height, String svg)
  {
    SVGRenderer.render(this, x, y, width, height, svg);
  }

  // ------------------------------------------------------------------ images

  /** Image of a URL or a file path, kept for later documents. */
  public Image getImage(String uri)
  {
    Image img = (Image)mImageCache.get(uri);
    if (img != null)
      return img;
    try
    {
      InputStream in;
      try
      {
        in = new URL(uri).openStream();
      }
      catch (MalformedURLException e)
      {
        in = new FileInputStream(uri);
      }
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0;)
        data.write(buf, 0, n);
      in.close();
      img = new PDFGeneratorImage(uri, data.toByteArray());
      mImageCache.put(uri, img);
      return img;
    }
    catch (IOException e)
    {
      Logger.log(e);
      return null;
    }
  }

  public Image getImage(byte[] image)
  {
    try
    {
      return new PDFGeneratorImage(null, image);
    }
    catch (IOException e)
    {
      Logger.log(e);
      return null;
    }
  }

  /**
   * Draw the image into the box; its transparency becomes a soft mask where
   * transparency is supported.
   */
  public void drawImage(float x, float y, float w, float h, Image image)
  {
    PDFGeneratorImage img = (PDFGeneratorImage)image;
    PDFImage xobj = (PDFImage)mImages.get(img);
    if (xobj == null)
    {
      try
      {
        xobj = new PDFImage(getNewObjNo(), 0, img.mData, img.mType, mDestCS);
      }
      catch (IOException e)
      {
        Logger.log(e);
        return;
      }
      registerObj(xobj);
      if (xobj.getAlpha() != null && mTransparencySupported)
      {
        PDFImage mask = new PDFImage(getNewObjNo(), 0, xobj.getWidth(), xobj.getHeight(),
                                     xobj.getAlpha());
        registerObj(mask);
        xobj.setSoftMask(mask);
      }
      mImages.put(img, xobj);
    }
    String name = "Im" + xobj.mObjNo;
    mResources.addXObject(name, xobj);
    mContent.appendL("q " + f2s(w) + " 0 0 " + f2s(h) + " " + f2s(x) + " " + f2s(py(y) - h)
                     + " cm /" + name + " Do Q");
  }

  /**
   * Embed the SWF as a Screen annotation that plays it.
   */
  public void drawFlash(float x, float y, float width, float height, byte[] swf)
  {
    String filename = "flash" + (++mFlashNo) + ".swf";
    FlashStream stream = new FlashStream(getNewObjNo(), 0, swf);
    registerObj(stream);
    FlashFilespec spec = new FlashFilespec(getNewObjNo(), 0, stream, filename);
    registerObj(spec);
    int annotNo = getNewObjNo();
    FlashAction action = new FlashAction(getNewObjNo(), 0, spec, annotNo, filename);
    registerObj(action);
    FlashXObject ap = new FlashXObject(getNewObjNo(), 0, width, height);
    registerObj(ap);
    float by = py(y) - height;
    FlashAnnot annot = new FlashAnnot(annotNo, 0, mPage, ap, action, filename,
                                      new float[] {x, by, x + width, by + height});
    registerObj(annot);
    mPage.addAnnot(annot);
  }

  // ------------------------------------------------------ links and outlines

  private PDFLinkDest getLinkDest(String name)
  {
    PDFLinkDest dest = (PDFLinkDest)mDests.get(name);
    if (dest == null)
    {
      dest = new PDFLinkDest(getNewObjNo(), 0, name);
      registerObj(dest);
      mRoot.addLinkDest(dest);
      mDests.put(name, dest);
    }
    return dest;
  }

  /** Page by number from 1; the current page for another number. */
  private PDFPage getPage(int pageNo)
  {
    return pageNo >= 1 && pageNo <= mPageList.size()
      ? (PDFPage)mPageList.elementAt(pageNo - 1) : mPage;
  }

  public void setLinkSrc(String name, float x, float y, float w, float h, int usePdfNamedDest)
  {
    setLinkSrc(name, x, y, w, h, usePdfNamedDest, 0);
  }

  /**
   * Link the box to the named destination.
   * @param usePdfNamedDest non-zero: the link names the destination
   * @param flag annotation flags (PDFAnnot.ANNOT_FLAG_*), 0 for none
   */
  public void setLinkSrc(String name, float x, float y, float w, float h, int usePdfNamedDest,
                         int flag)
  {
    PDFLinkDest dest = getLinkDest(name);
    if (usePdfNamedDest != 0)
      dest.setUsePDFNameDest(true);
    PDFLinkSrc link = new PDFLinkSrc(getNewObjNo(), 0, x, py(y) - h, w, h, dest);
    if (flag != 0)
      link.setFlag(flag);
    registerObj(link);
    mPage.addAnnot(link);
  }

  /**
   * @param dest_page page number from 1; another number is the current page
   */
  public void setLinkDest(String name, float x, float y, int dest_page)
  {
    getLinkDest(name).setDest(getPage(dest_page), x == -1 ? mTextX : x,
                              py(y == -1 ? mTextY : y));
  }

  public void setLinkURI(float x, float y, float w, float h, String uri)
  {
    setLinkURI(x, y, w, h, uri, 0);
  }

  public void setLinkURI(float x, float y, float w, float h, String uri, int flag)
  {
    PDFLinkURI link = new PDFLinkURI(getNewObjNo(), 0, x, py(y) - h, w, h, uri);
    if (flag != 0)
      link.setFlag(flag);
    registerObj(link);
    mPage.addAnnot(link);
  }

  /**
   * Add an outline item going to the named destination name, else to the
   * URI, else to the top of page dest_page (from 1). Its parent is the item
   * of the name parent, or else the last item of a lower level.
   * @param flags 1 italic, 2 bold
   */
  public void newOutline(String title, String name, String parent, int level, int dest_page,
                         String action, String URI, int flags, int relative_position)
  {
    if (mOutline == null)
    {
      mOutline = new PDFOutline(getNewObjNo(), 0);
      registerObj(mOutline);
      mRoot.addOutline(mOutline);
    }
    PDFLinkDest dest = null;
    if (name != null)
    {
      dest = getLinkDest(name);
    }
    else if (URI == null)
    {
      dest = new PDFLinkDest(getNewObjNo(), 0, null);
      registerObj(dest);
      PDFPage page = getPage(dest_page);
      dest.setDest(page, 0, page.getHeight());
    }
    PDFOutline item = new PDFOutline(getNewObjNo(), 0, title, name, level, dest, URI, flags);
    registerObj(item);
    PDFOutline p = mOutline;
    for (int i = mOutlines.size() - 1; i >= 0; i--)
    {
      PDFOutline o = (PDFOutline)mOutlines.elementAt(i);
      if (parent != null ? parent.equals(o.getName()) : o.getLevel() < level)
      {
        p = o;
        break;
      }
    }
    p.addKid(item);
    mOutlines.addElement(item);
  }
}
