package oracle.xdo.common.font.subset;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.util.Hex;
import oracle.xdo.generator.pdf.PDFFont;
import oracle.xdo.generator.pdf.PDFGenerator;
import oracle.xdo.generator.pdf.PDFObject;
import oracle.xdo.generator.pdf.PDFStream;

/**
 * TrueType font of a PDF as a Type0 font (Identity-H) with a CIDFontType2
 * descendant that embeds the subset of the glyphs used. CIDs are the glyph
 * ids of the subset; the ToUnicode CMap maps them back to the text.
 */
public class PDFTTFSubset extends TTFSubset
{
  private PDFGenerator mGen;
  private int mType0No;
  private int mCIDFontNo;
  private boolean mGenCIDSet;
  private boolean mGenCIDToGIDMap;
  private String mBaseFont;

  /**
   * @param gen the generator that numbers and writes the font's other objects
   * @param type0No object number of the Type0 font
   * @param cidFontNo object number of the CIDFontType2 font
   * @param genCIDSet write a CIDSet in the font descriptor
   * @param genCIDToGIDMap write the CIDToGIDMap entry
   */
  public PDFTTFSubset(TrueTypeFont ttf, PDFGenerator gen, int type0No, int cidFontNo,
                      boolean genCIDSet, boolean genCIDToGIDMap)
  {
    super(ttf);
    mGen = gen;
    mType0No = type0No;
    mCIDFontNo = cidFontNo;
    mGenCIDSet = genCIDSet;
    mGenCIDToGIDMap = genCIDToGIDMap;
    // a subset font is named with a tag of six capital letters
    StringBuffer tag = new StringBuffer();
    int h = Math.abs((ttf.getFullName() + type0No).hashCode());
    for (int i = 0; i < 6; i++, h /= 26)
    {
      tag.append((char)('A' + h % 26));
    }
    mBaseFont = "/" + tag + "+" + PDFFont.getPDFFontName(ttf).substring(1);
    // .notdef keeps glyph 0
    addChar(0);
  }

  /**
   * Register the characters of the text.
   * @return the glyph ids of the text in hex, for a "&lt;...&gt; Tj"
   */
  public String addString(String str)
  {
    StringBuffer sb = new StringBuffer(str.length() * 4);
    for (int i = 0; i < str.length(); i += Character.charCount(str.codePointAt(i)))
    {
      sb.append(Hex.hex(addChar(str.codePointAt(i)), 4));
    }
    return sb.toString();
  }

  private PDFObject register(PDFObject obj)
  {
    mGen.registerObj(obj);
    return obj;
  }

  /**
   * Write the Type0 font, and register its ToUnicode CMap with the generator.
   * @return the number of bytes written
   */
  public long writeType0(OutputStream out) throws IOException
  {
    PDFStream cmap = new PDFStream(mGen.getNewObjNo(), 0, PDFStream.STREAM_MEM);
    cmap.appendL("/CIDInit /ProcSet findresource begin 12 dict begin begincmap");
    cmap.appendL("/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def");
    cmap.appendL("/CMapName /Adobe-Identity-UCS def /CMapType 2 def");
    cmap.appendL("1 begincodespacerange <0000> <FFFF> endcodespacerange");
    int n = mCharcodes.size();
    for (int gid = 1; gid < n; gid += 100)
    {
      int end = Math.min(n, gid + 100);
      cmap.appendL((end - gid) + " beginbfchar");
      for (int i = gid; i < end; i++)
      {
        char[] chars = Character.toChars(((Integer)mCharcodes.elementAt(i)).intValue());
        StringBuffer u = new StringBuffer();
        for (int k = 0; k < chars.length; k++)
          u.append(Hex.hex(chars[k], 4));
        cmap.appendL("<" + Hex.hex(i, 4) + "> <" + u + ">");
      }
      cmap.appendL("endbfchar");
    }
    cmap.appendL("endcmap CMapName currentdict /CMap defineresource pop end end");
    register(cmap);

    return new PDFObject(mType0No, 0,
                         "<< /Type /Font /Subtype /Type0 /BaseFont " + mBaseFont
                         + " /Encoding /Identity-H /DescendantFonts [" + mCIDFontNo + " 0 R]"
                         + " /ToUnicode " + cmap.getIDString() + "R >>").output(out);
  }

  /**
   * Write the CIDFontType2 font, and register its descriptor, the subset
   * font file and the CIDSet with the generator.
   * @return the number of bytes written
   */
  public long writeCIDType2(OutputStream out) throws IOException
  {
    byte[] font = subset();
    PDFStream file = new PDFStream(mGen.getNewObjNo(), 0, PDFStream.STREAM_MEM);
    file.setAdditionalEntries("/Length1 " + font.length);
    file.append(font);
    register(file);

    int numGlyphs = mAwidths.size();
    float scale = 1000f / mTT.getUnitsPerEm();
    StringBuffer w = new StringBuffer("[0 [");
    for (int i = 0; i < numGlyphs; i++)
    {
      w.append(Math.round(((Integer)mAwidths.elementAt(i)).intValue() * scale)).append(' ');
    }
    w.append("]]");

    String cidSet = "";
    if (mGenCIDSet)
    {
      byte[] bits = new byte[(numGlyphs + 7) / 8];
      for (int i = 0; i < numGlyphs; i++)
        bits[i / 8] |= 0x80 >> (i % 8);
      PDFStream set = new PDFStream(mGen.getNewObjNo(), 0, PDFStream.STREAM_MEM);
      set.append(bits);
      cidSet = " /CIDSet " + register(set).getIDString() + "R";
    }

    TrueTypeFont.BoundingBox bbox = mTT.getBoundingBox();
    PDFObject desc = register(new PDFObject(mGen.getNewObjNo(), 0,
      "<< /Type /FontDescriptor /FontName " + mBaseFont
      + " /Flags " + (mTT.isFixedPitch() ? 5 : 4)
      + " /FontBBox [" + Math.round(bbox.mXMin * scale) + " " + Math.round(bbox.mYMin * scale)
      + " " + Math.round(bbox.mXMax * scale) + " " + Math.round(bbox.mYMax * scale) + "]"
      + " /ItalicAngle " + PDFObject.f2s(mTT.getItalicAngle())
      + " /Ascent " + Math.round(mTT.getAscender() * scale)
      + " /Descent " + Math.round(-Math.abs(mTT.getDescender()) * scale)
      + " /CapHeight " + Math.round(mTT.getCapHeight() * scale)
      + " /StemV 80 /FontFile2 " + file.getIDString() + "R" + cidSet + " >>"));
    PDFObject info = register(new PDFObject(mGen.getNewObjNo(), 0,
      "<< /Registry (Adobe) /Ordering (Identity) /Supplement 0 >>"));

    return new PDFObject(mCIDFontNo, 0,
                         "<< /Type /Font /Subtype /CIDFontType2 /BaseFont " + mBaseFont
                         + " /CIDSystemInfo " + info.getIDString() + "R"
                         + " /FontDescriptor " + desc.getIDString() + "R"
                         + " /DW 1000 /W " + w
                         + (mGenCIDToGIDMap ? " /CIDToGIDMap /Identity" : "") + " >>").output(out);
  }
}
