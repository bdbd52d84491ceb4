/*
 * Models a PDF Type 3 font whose glyphs are drawn from command strings, built either from an SVG
 * font or from raw metrics. Construction goes through init, which numbers glyphs by position (the
 * first char gets code 1, and code 0 is kept for the missing glyph), then derives widths, a
 * bounding box and a char-to-code map. Text is encoded by addString or addChar into two-digit hex
 * codes through that map. createPDFCMapTable emits a matching bfchar CMap so those codes can be
 * mapped back to Unicode. The metric getters scale the per-em ascent, descent and advance by the
 * font size.
 */
package oracle.xdo.common.font;

import java.io.IOException;
import java.util.Hashtable;

import oracle.xdo.svg.PDFType3SVGFont;

public class Type3Font
  implements BaseFont
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/Type3Font.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";

  private String mLogicalName;
  private String mFullName;
  private String mFamilyName;

  private double mAscender;
  private double mDescender;
  private double mMaxAdvance;

  private int mFirstChar;
  private int mLastChar;
  private double[] mBBox;
  private double[] mWidths;

  /**
   * Unicode chars in glyph order; the glyph at index i has code i+1, and its drawing command is at
   * the same index in mCommands.
   */
  private char[] mChars;
  /**
   * init assigns the same array reference as mChars, so both getters return one shared array.
   */
  private char[] mSortedChars;
  private String[]  mCommands;

  private double[] mFontMatrix;

  private double mMissingGlyphWidth;
  private String mMissingGlyphCommand;

  /* CID style Type3Font */
  private Hashtable mCMap;
  private int[] mCMapArray;

  protected boolean mSVGFont    = false;

  public Type3Font () {
  }

  /**
   * Delegates to the raw-metrics constructor with the SVG font's values, so the 255-glyph limit
   * applies here too, and only then marks the font as SVG-sourced.
   */
  public Type3Font (PDFType3SVGFont font)
    throws IOException
  {
    this(font.getFontName(),
         font.getAscent(),
         font.getDescent(),
         font.getHorizAdvX(),
         font.getWidths(),
         font.getUnicodes(),
         font.getGlyphCommands(),
         font.getFontMatrix(),
         font.getMissingGlyphCommand(),
         font.getMissingGlyphWidth());

    mSVGFont = true;
  }

  public Type3Font(String familyName,
                   double ascender,
                   double descender,
                   double horizAdvX,
                   double[] widths,
                   char[] chars,
                   String[] commands,
                   double[] fontMatrix,
                   String mgCommand,
                   double mgWidth)
    throws IOException
  {
    init(familyName,
         ascender,
         descender,
         horizAdvX,
         widths,
         chars,
         commands,
         fontMatrix,
         mgCommand,
         mgWidth,
         false);
  }

  protected void init(String familyName,
                      double ascender,
                      double descender,
                      double horizAdvX,
                      double[] widths,
                      char[] chars,
                      String[] commands,
                      double[] fontMatrix,
                      String mgCommand,
                      double mgWidth,
                      boolean isSubFont)
    throws IOException
  {
    // Codes are a single byte, and code 0 may be taken by the missing glyph, so a standalone font
    // is capped at 255 chars; subfonts skip this check.
    if( !isSubFont && chars.length>255 ){
      throw new IOException("Only 255 glyphs supported in one single Type3 font");
    }

    mLogicalName = familyName;
    mFullName = familyName;
    mFamilyName = familyName;
    // The metrics are stored as fractions of the 1000-unit em, so 800 becomes 0.8, and the
    // size-based getters multiply by fontSize.
    mAscender = ascender/1000d;
    mDescender = descender/1000d;
    mMaxAdvance= horizAdvX/1000d;
    mChars = chars;
    mSortedChars = chars;

    mMissingGlyphCommand = mgCommand;
    mMissingGlyphWidth = mgWidth;
    // When a missing glyph exists, its width is prepended so that mWidths[code] lines up with the
    // code: widths {500, 600} become {mg, 500, 600}.
    if( mMissingGlyphCommand != null ) {
      // missing glyph occupies code 0, real glyphs start at 1
      mWidths = new double[widths.length+1];
      mWidths[0] = mMissingGlyphWidth;
      System.arraycopy(widths, 0, mWidths, 1, widths.length);
      mFirstChar = 0;
    }else {
      mWidths = widths;
      mFirstChar = 1;
    }
    // The highest code equals the char count, because codes run from 1 to chars.length.
    mLastChar = mChars.length;
    mCommands = commands;
    // calcBBox reads the scaled metrics, so it must run after they are assigned above.
    mBBox = calcBBox();

    mFontMatrix = fontMatrix;

    mCMap = createCMap(mChars);
    mCMapArray = createCMapArray(mChars);
  }

  public boolean isSVGFont() {
    return mSVGFont;
  }

  public String getFontName()
  {
    // Spaces are replaced so the name fits in a PDF name token: "My Font" becomes "My#Font".
    return mLogicalName.replace(' ', '#');
  }

  public String addString(String s) {
    int l = s.length();

    StringBuffer sb = new StringBuffer(l*2);
    for(int i=0; i < l; i++) {
      // Chars with no code (-1) are dropped from the output; a missing glyph, when present,
      // encodes as "00".
      int code = getCMapIndex(s.charAt(i));
      if( code >= 0 ) {
        sb.append(getHexChar((code >>4) & 0xF));
        // Two hex digits cover codes 0 to 255; code 10 gives "0A".
        sb.append(getHexChar( code      & 0xF));
      }
    }
    return sb.toString();
  }

   public String addChar(char s) {
    StringBuffer sb = new StringBuffer(10);
    int code = getCMapIndex(s);
    if( code >= 0 ) {
      sb.append(getHexChar((code >>4) & 0xF));
      sb.append(getHexChar( code      & 0xF));
    }
    return sb.toString();
  } 


  private static final char getHexChar(int i)
  {
    // Maps 0 to 15 onto '0' to '9' and 'A' to 'F'; 11 gives 'B'.
    return (char)((i > 9)? ('A' + (i - 10)): ('0' + i));
  }

  private static final Hashtable createCMap(char[] chars) {
    int l = chars.length;
    Hashtable ht = new Hashtable(chars.length);
    for(int i = 0; i < l; i++) {
      // If a char appears twice, the later index overwrites the earlier one, so lookups return the
      // last code.
      ht.put(new Character(chars[i]), new Integer(i + 1));
    }
    return ht;
  }

  public String createPDFCMapTable() {
    StringBuffer sb = new StringBuffer(1024); // Fair guess
    sb.append("/CIDInit /ProcSet findresource begin\n");
    sb.append("12 dict begin begincmap /CIDSystemInfo\n");
    sb.append("<< /Registry (Oracle) /Ordering(UCS) /Supplement 0 >> def\n");
    // Spaces in the family name become '-' in the CMap name.
    sb.append("/CMapName /").append(mFamilyName.replace(' ','-')).append(" def\n");
    sb.append("/CMapType 2 def\n");
    sb.append("1 begincodespacerange\n");
    sb.append("<00> <FF>\n"); // allows up to 256 glyphs
    sb.append("endcodespacerange\n");
    // The entry count comes from mWidths.length, which includes the missing-glyph slot when there
    // is one.
    sb.append("" + mWidths.length +" beginbfchar\n");
    // add missing glyph
    if( hasMissingGlyph() ){
      // The missing glyph maps to U+0000.
      sb.append("<00> <0000>\n");
    }
    for(int i = 1; i <= mChars.length; i++) {
      int c = mChars[i-1];
      // Each entry maps a one-byte code to a four-digit UTF-16 value; code 1 for 'A' gives "<01>
      // <0041>".
      sb.append("<").append(getHexChar((i >> 4) & 0x0F))
        .append(getHexChar( i & 0x0F))
        .append("> <")
        .append(getHexChar((c >> 12) & 0x0F))
        .append(getHexChar((c >> 8) & 0x0F))
        .append(getHexChar((c >> 4) & 0x0F))
        .append(getHexChar( c       & 0x0F))
        .append("> ");
    }
    sb.append("\nendbfchar\n");
    sb.append("endcmap\n");
    sb.append("CMapName currentdict /CMap defineresource pop\n");
    sb.append("end end\n");
    return sb.toString();
  }

  public int[] createCMapArray(char[] chars) {
    int k = 0;
    int l = chars.length;

    // Produces flattened (code, char) pairs plus two trailing zero entries; {'A','B'} gives
    // [1,65,2,66,0,0].
    int[] array = new int[l*2+2];
    for(int i = 0; i < l*2; i+=2) {
      array[i] = k+1;
      array[i+1] = chars[k++];
    }

    return array;
  }

  public String getMissingGlyphCommand() {
    return mMissingGlyphCommand;
  }

  public int[] getCMapArray() {
    return mCMapArray;
  }

  /**
   * Returns the glyph code for c, falls back to 0 when a missing glyph exists, and otherwise
   * returns -1 so callers can skip the char.
   */
  public int getCMapIndex(char c) {
    //get missing glyph if not exist
    Character ch = new Character(c);
    if( mCMap.containsKey(ch) ){
        return ((Integer)mCMap.get(ch)).intValue();
    }

    if( hasMissingGlyph() ){
      return 0;
    }else {
      return -1;
    }
  }

  public boolean hasMissingGlyph() {
    return mMissingGlyphCommand != null;
  }

  private double[] calcWidths(char[] chars, double[] charwidth)
    throws IOException
  {

    // Takes the code range from the first and last entries of mSortedChars, so the array has to be
    // in ascending order, and caps the upper end at 255.
    if( mSortedChars.length>0 ){
      mFirstChar = (int)mSortedChars[0];
      mLastChar = (int)mSortedChars[mSortedChars.length-1];

      if( mLastChar > 255 ){
        mLastChar = 255;
      }

    }else {
      throw new IOException("Invalid font, no glyph found");
    }

    double[] widths = new double[mLastChar-mFirstChar+1];

    for(int i = 0; i < charwidth.length; i++) {
      // Each width is stored at its char's offset from mFirstChar.
      widths[chars[i] - mFirstChar] = charwidth[i] ;
    }
    return widths;
  }

  private double[] calcBBox()
  {
    double[] bbox = new double[4];
    // The left edge is fixed at -100; the other edges convert the per-em metrics back to 1000-unit
    // glyph space.
    bbox[0] = -100;
    bbox[1] = mDescender * 1000d;
    bbox[2] = mMaxAdvance * 1000d;
    bbox[3] = mAscender * 1000d;
    return bbox;
  }

  public char[] getChars() {
    return mChars;
  }

  public char[] getSortedChars() {
    return mSortedChars;
  }

  public int getFirstChar() {
    return mFirstChar;
  }

  public int getLastChar() {
    return mLastChar;
  }

  /* Always 0, for Type3 Font !
   */
  public float getLineGap(float size) {
    return 0f;
  }

  public float getUnderlineOffset(float size) {
    // Returns the per-em descender without applying size.
    return (float)(mDescender);
  }

  public float getUnderlineThickness(float size) {
    return (float)(size/10d);
  }

  /* Always mAscender, for Type3 Font !
   */
  public float getAscent() {
    return (float)mAscender;
  }

  public float getDescent() {
    // Always returns a non-negative value, whatever the sign convention of the source descender.
    return (float)(mDescender>=0?mDescender:-mDescender);
  }

  public double[] getWidths() {
    return mWidths;
  }    

  public double[] getBBox() {
    return mBBox;
  }

  public double[] getFontMatrix() {
    return mFontMatrix;
  }

  public String[] getCommands() {
    return mCommands;
  }

  public float getAscent(float fontSize) {
    return (float)(mAscender * fontSize);
  }

  public float getDescent(float fontSize) {
    // Unlike getDescent(), this keeps the descender's sign.
    return (float)(mDescender * fontSize);
  }

  /**
   * Returns recommended line spacing for a specific size
   */
  public float getLineHeight(float fontSize) {
    // Adds the signed descent from getDescent(float) to the ascent.
    return getAscent(fontSize)+ getDescent(fontSize);
  }

  public float getMaxAdvance(float fontSize) {
    return (float)(mMaxAdvance * fontSize);
  }

  private double getCharWidth(char c) {
    int i = getCMapIndex(c);
    if( i>=0 ){
      // mWidths starts at code mFirstChar (0 with a missing glyph, else 1). Multiplies the
      // glyph-space width by the font matrix's x-scale to get text-space units; unmapped chars
      // count as zero width.
      return mWidths[i - mFirstChar]*mFontMatrix[0];
    }else {
      return 0d;
    }
  }

  public float getWidth(String s, float fontSize) {
    double width = 0;
    for(int i=0; i < s.length(); i++) {
      width += getCharWidth(s.charAt(i));
    }
    return (float)(width * fontSize);
  }

  public float getWidth(int charcode, float fontSize) {
    return (float)(getCharWidth((char)charcode) * fontSize);
  }

  public String getFullName() {
    return mFullName;
  }

  public String getFamilyName() {
    return mFamilyName;
  }

  public int getFontType() {
    return 4;
  }

  public boolean glyphExists(int charcode) {
    // Checks only real glyphs, so chars served by the missing glyph return false here even though
    // getCMapIndex gives them code 0.
    return mCMap.containsKey(new Character((char)charcode));
  }

  public void close() throws IOException{
    //nothing to do
  }

  /**
   * Sorts in place with quicksort; an empty array calls sort(vals, 0, -1), which does nothing.
   */
  private static class CharArraySorter {
    public CharArraySorter() {}

    public final void sort(char[] vals) {
      sort(vals, 0, vals.length-1);
    }

    private final void sort(char[] vals, int s, int e) {
      if( s<e ) {
        int p = pivot(vals, s, e);
        sort(vals, s, p-1);
        sort(vals, p+1, e);
      }
    }

    /**
     * Uses the first element as the pivot. u moves past values less than or equal to the pivot,
     * and d moves back past larger ones. Once they cross, the pivot is swapped into d, leaving
     * values less than or equal on its left and larger values on its right. For {3,1,2}, u ends at
     * 3 and d at 2, the swap gives {2,1,3}, and the method returns 2.
     */
    private final int pivot(char[] vals, int s, int e) {
      int u = s+1;
      int d = e;
      char pv = vals[s]; // 1st as pivot
      for(;;) {
        // up to 1st one that is larger than pivot
        while(u <= e && pv >= vals[u]) u++;
        // down to 1st one that is smaller/eq than pivot
        while(d >  s && pv < vals[d]) d--;
        if( u > d ) {
          // now-swap pivot
          swap(vals, s, d);
          return d;
        }
        // swap the larger to down and smaller/eq to up
        swap(vals, u, d);
      }
    }

    private final void swap(char[] vals, int i, int j) {
      char c = vals[i];
      vals[i] = vals[j];
      vals[j] = c;
    }
  }

}
