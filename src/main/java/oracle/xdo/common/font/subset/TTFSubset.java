/*
 * Builds a reduced TrueType font from the character codes registered through addChar, which get
 * consecutive glyph ids in the order they are first added. subset() reserves a zero-filled table
 * directory, then appends cvt and fpgm, a rebuilt glyf table (pulling in the components of
 * composite glyphs), head, and hhea, hmtx, loca and maxp patched to the new glyph count, then
 * prep. All tables go into one buffer, each padded to a 4-byte boundary. Only after the whole
 * buffer exists are the glyf checksum computed and the real directory written over the
 * placeholder, so that order of steps must be kept.
 */
package oracle.xdo.common.font.subset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.font.TrueTypeFont;

/**
 * This class is used to create subset of ttf file.
 **/
public class TTFSubset
{
  public static final String RCS_ID =
  "$Header: xdo/src/oracle/xdo/common/font/subset/TTFSubset.java /main/5 2010/08/04 10:57:10 devuser Exp $";

  // tt file
  protected TrueTypeFont mTT;

  // advance widths
  protected Vector mAwidths = new Vector();

  // unicode -> gid map
  protected Hashtable mGids = new Hashtable();

  // gid -> charcode array
  protected Vector mCharcodes = new Vector();


  // table directory for subset
  protected class TableDirEntry
  {
    /**
     * mOffset is the byte position of the table from the start of the output buffer, and mLength
     * is the table's length before padding.
     */
    String mTag;
    long mCheckSum;
    long mOffset;
    long mLength;
  }
  /**
   * Entries are kept twice: the hash gives lookup by tag for patching, and the vector keeps the
   * order in which tables were added, which becomes the order of the written directory.
   */
  protected class TableDir 
  {
    Hashtable mEntriesHash = new Hashtable();
    Vector mEntries = new Vector();

    /**
     * Adding a tag a second time replaces it in the hash, but both entries stay in the vector and
     * would both be written to the directory.
     */
    void add( String tag, long checkSum, long offset, long length ) 
    {
      TableDirEntry entry = new TableDirEntry();
      entry.mTag = tag;
      entry.mCheckSum = checkSum;
      entry.mOffset = offset;
      entry.mLength = length;

      mEntriesHash.put( entry.mTag, entry );
      mEntries.addElement( entry );
    }

    TableDirEntry get( String tag ) 
    {
      return (TableDirEntry)mEntriesHash.get( tag );
    }

  };

  /**
   * A new directory is created at the start of each subset() call and filled as tables are
   * appended.
   */
  protected TableDir mTableDir = null;

  /**
   * Bit masks for the flags word of a composite glyph component; only the argument-size, scale and
   * more-components bits are tested here.
   */
  private static final int GLYF_ARG_1_AND_2_ARE_WORDS = 1;
  private static final int GLYF_ARGS_ARE_XY_VALUES = 2;
  private static final int GLYF_ROUND_XY_TO_GRID = 4;
  private static final int GLYF_WE_HAVE_A_SCALE = 8;
  private static final int GLYF_RESERVED = 16;
  private static final int GLYF_MORE_COMPONENTS = 32;
  private static final int GLYF_WE_HAVE_AN_X_AND_Y_SCALE = 64;
  private static final int GLYF_WE_HAVE_A_TWO_BY_TWO = 128;
  private static final int GLYF_WE_HAVE_INSTRUCTIONS = 256;
  private static final int GLYF_USE_MY_METRICS = 512;


  /**
   * calculate checksum of a table specified by the arguments
   * @param b byte[] data
   * @param offset offset to table in byte[]
   * @param len byte len of the table
   * @return long checkSum.
   */
  protected long calcTableCheckSum( byte[] b, int offset, int len )
  {
    // Sums the table as big-endian 32-bit words in a long; a trailing partial word is copied into
    // a zeroed 4-byte buffer so it counts as if padded with zeros.
    long sum = 0;
    for ( int i = 0; i < len/4; i++ )
    {
      sum += TrueTypeFont.readULONG( b, offset + i*4 );
    }

    // For len 10, two full words are read and then bytes 8 and 9 go into tmp[0] and tmp[1], with
    // tmp[2] and tmp[3] left as zero.
    if ( ( len % 4 ) != 0 )
    {
      // remaining bytes, padded with zeros
      int rest = len % 4;
      byte tmp[] = new byte[4];
      for ( int i = 0; i < rest; i++ )
        tmp[i] = b[offset + len - rest + i];

      sum += TrueTypeFont.readULONG( tmp, 0 );
    }

    return sum;
  }

  /**
   * write data to out with pad.
   * pad value is assumed to be 0.
   */
  protected void writeTableWithPad( byte[] data, 
                                    ByteArrayOutputStream out )
    throws IOException
  {
    out.write( data );

    // Pads to the next multiple of 4 so that the next table starts 4-byte aligned; a 10-byte table
    // gets 2 zero bytes, and a 12-byte table gets none.
    if ( ( data.length % 4 ) != 0 )
    {
      // pad
      byte[] pad = new byte[4 - ( data.length % 4 )];
      out.write( pad );
    }
  }



  /**
   * Reserves room for the 12-byte header and one 16-byte entry per table that is present in the
   * source font; writeTableDir later writes over these zeros in the finished buffer.
   */
  private void writeDummyTableDir( ByteArrayOutputStream out) 
    throws IOException
  {
    // The tags are in alphabetical order, the same order in which subset() appends the tables, so
    // the directory entries come out sorted by tag.
    String[] tags = {"cvt ", "fpgm", "glyf", "head", "hhea", "hmtx",
      "loca", "maxp", "prep"};

    int numTables = 0;
    for ( int i = 0; i < tags.length; i++ )
    {
      if ( mTT.getTableOffset( tags[i] ) != 0 )
        numTables++;
    }

    out.write( new byte[12 + 16*numTables] );
  }


  protected void writeTableDir( byte[] b )
  {
    // write table directory entry
    //  Tag    4
    //  Check Sum  4
    //  Offset     4
    //  Length     4


    // Table Directory
    //  sfnt Version   4
    //  numTables  2
    //  search Range   2
    //  entry Selector 2
    //  range Shift    2

    int numTables = mTableDir.mEntries.size();
    // Finds the largest power of two not above numTables. For 9 tables n goes 2, 4, 8, 16 and
    // entrySelector goes 1 to 4; the loop stops at 16, then entrySelector drops to 3 and n to 8,
    // so searchRange is 128 and rangeShift is 144 - 128 = 16. For 1 table the loop stops at once,
    // giving entrySelector 0, searchRange 16 and rangeShift 0.
    int entrySelector = 1;
    int n = 2;

    while (true)
    {
      if ( n > numTables )
        break;
      n = n*2;
      entrySelector++;
    }
    entrySelector--;
    n = n / 2;
    int searchRange = n*16;
    int rangeShift = (numTables*16) - searchRange;


    int pos = 0;
    // Writes the header at byte 0: version 0x00010000, then numTables, searchRange, entrySelector
    // and rangeShift at bytes 4, 6, 8 and 10.
    TrueTypeFont.writeULONG( 0x00010000, b, 0 );
    pos += 4;
    TrueTypeFont.writeUSHORT( numTables, b, pos );
    pos += 2;
    TrueTypeFont.writeUSHORT( searchRange, b, pos );
    pos += 2;
    TrueTypeFont.writeUSHORT( entrySelector, b, pos );
    pos += 2;
    TrueTypeFont.writeUSHORT( rangeShift, b, pos );
    pos += 2;

    // Each entry takes 16 bytes starting at byte 12, in the order the tables were added; b must
    // already hold the reserved space.
    for ( int i = 0; i < numTables; i++ )
    {
      TableDirEntry entry = 
        (TableDirEntry)mTableDir.mEntries.elementAt( i );

      TrueTypeFont.writeTAG( entry.mTag, b, pos );
      pos += 4;
      TrueTypeFont.writeULONG( entry.mCheckSum, b, pos );
      pos += 4;
      TrueTypeFont.writeULONG( entry.mOffset, b, pos );
      pos += 4;
      TrueTypeFont.writeULONG( entry.mLength, b, pos );
      pos += 4;
    }
  }

  // copy the table content specified with tableName (tag) to out
  // add table entry to mTableDir
  protected void copyTable( String tableName, 
                            ByteArrayOutputStream out )
    throws IOException
  {
    // A table offset of 0 means the source font has no such table, so nothing is written and no
    // directory entry is added.
    if ( mTT.getTableOffset( tableName ) == 0L )
      return;

    // The table's offset is the buffer size before writing. The directory keeps the source
    // checksum and the unpadded source length.
    int offset = out.size();
    mTableDir.add( tableName, 
                   mTT.getTableCheckSum( tableName ), 
                   offset,
                   mTT.getTableLen( tableName ) );

    writeTableWithPad( mTT.getTable( tableName ), out );
  }


  /**
   * This class creates glyph table from glyph data.
   **/
  protected class Glyf
  {
    /**
     * Appends glyph data straight into the shared output buffer, remembering where the glyf table
     * starts.
     */
    private ByteArrayOutputStream mOut;
    private long mGlyfOffset;

    public Glyf( ByteArrayOutputStream out )
    {
      mGlyfOffset = out.size();
      mOut = out;
    }

    /**
     * Returns the offset, relative to the glyf table start, of the end of the data just written,
     * which is where the next glyph begins. If glyf starts at buffer size 200 and a 40-byte glyph
     * is the first one added, the result is 40.
     */
    public long addGlyph( byte[] data ) throws IOException
    {
      mOut.write( data );
      return mOut.size() - mGlyfOffset;
    }

    public long getGlyfOffset()
    {
      return mGlyfOffset;
    }
  }


  // glyph data
  // numberOfContours SHORT
  private boolean 
    isComposit( byte[] glyphData )
  {
    // A negative numberOfContours in the glyph header marks a composite glyph.
    int numContours = TrueTypeFont.readSHORT( glyphData, 0 );
    if ( numContours < 0 )
      return true;
    else
      return false;
  }

  // modifies composit glyph data
  private void modifyCompositGlyphData( byte[] b, int nextIndex, 
                                        Vector subGlyphs )
  {
    // Component records begin at byte 10, after numberOfContours and the four bounding box values.
    // Each record has a flags word and a glyph index.
    int pos = 10;
    int flag;
    do 
    {
      flag = TrueTypeFont.readUSHORT( b, pos );
      pos += 2;
      // The source component index is saved in subGlyphs, and in its place the slot it will take
      // in the subset is written: nextIndex plus the components collected so far.
      int index = TrueTypeFont.readUSHORT( b, pos );
      int newIndex = nextIndex + subGlyphs.size();
      
      TrueTypeFont.writeUSHORT( newIndex, b, pos );
      pos += 2;
      subGlyphs.addElement( new Integer( index ) );

      // The arguments and transform are skipped only when another component follows; after the
      // last component the loop ends, so its fields and any instructions are never read.
      if ( (flag & GLYF_MORE_COMPONENTS) != 0 )
      {
        if ( (flag & GLYF_ARG_1_AND_2_ARE_WORDS) != 0 )
          pos += 4;
        else
          pos += 2;

        if ( (flag & GLYF_WE_HAVE_A_SCALE) != 0 )
        {
          pos += 2;
        }
        else if ( ( flag & GLYF_WE_HAVE_AN_X_AND_Y_SCALE ) != 0 )
        {
          pos += 4;
        }
        else if ( ( flag & GLYF_WE_HAVE_A_TWO_BY_TWO ) != 0 )
        {
          pos += 8;
        }
      }
    } while ((flag & GLYF_MORE_COMPONENTS)!=0);
  }

  private void subsetGlyphs( Vector glyphs, Glyf glyf,
                             Loca loca, Hmtx hmtx, int nextIndex )
    throws IOException
  {
    // Collects the source glyph indices of every component found at this level, in the order they
    // were renumbered.
    Vector subGlyphs = new Vector();

    // get glyph data, and offset
    // replace composite glyphs with subset of glyphs
    int numChars = glyphs.size();
    // nextIndex moves past every glyph at this level first, so components are numbered after all
    // of them. With 3 glyphs starting at 0, components are numbered from 3; if glyph 1 has two
    // components they become 3 and 4.
    nextIndex += numChars;
    for ( int i = 0; i < numChars; i++ )
    {
      int index = ((Integer)glyphs.elementAt( i ) ).intValue();
      byte[] data = mTT.getGlyphData( index );

      // A glyph with no data, such as a space, gets no bytes in glyf; its loca entry repeats the
      // previous offset, so it has zero length.
      if ( data != null )
      {
        // glyf offset
        if ( isComposit( data ) )
        {
          // The component indices in data are rewritten in place before the bytes are appended to
          // glyf.
          modifyCompositGlyphData( data, nextIndex, subGlyphs );
        }

        long nextOffset = glyf.addGlyph( data );
        loca.addNextOffset( (int)nextOffset );
      }
      else
      {
        // white space
        loca.duplicatePreviousOffset();
      }


      // hmtx
      int aw = mTT.getAdvanceWidth( index );
      int lsb = mTT.getLSB( index );

      // One advance width and left side bearing record per glyph, in the same order as the glyf
      // and loca entries; the width is also kept in mAwidths.
      hmtx.addGlyph( aw, lsb );
      mAwidths.addElement( new Integer( aw ) );
    }

    int numSubGlyphs = subGlyphs.size();

    if ( numSubGlyphs > 0 )
    {
      // Components are appended after the whole level, so the slots given above line up with their
      // positions. Each component use gets its own slot, so a glyph used by two composites is
      // appended twice, and nested composites recurse again.
      subsetGlyphs( subGlyphs, glyf, loca, hmtx, nextIndex );
    }
  }

  /**
   * Maps each character code to its source glyph. The i-th code becomes glyph i in the subset,
   * which matches the id addChar returned for it, and the first code added becomes glyph 0.
   * Returns the total glyph count, including component glyphs.
   */
  private int subsetGlyf( Vector chars, 
                          ByteArrayOutputStream out,
                          Loca loca, Hmtx hmtx )
    throws IOException
  {
    Vector glyphs = new Vector();

    Glyf glyf = new Glyf( out );


    int numChars = chars.size();
    for ( int i = 0; i < numChars; i++ )
    {
      int charcode = ((Integer)chars.elementAt( i )).intValue();
      int index = mTT.charToIndex( charcode );

      glyphs.addElement( new Integer( index ) );
    }

    subsetGlyphs( glyphs, glyf, loca, hmtx, 0 );

    // add table entry
    long glyfOffset = glyf.getGlyfOffset();
    long length = out.size() - glyfOffset;
    long checkSum = 0;  // update later
    mTableDir.add( "glyf", checkSum, glyfOffset, length );
    // pad glyf so that the tables after it start 4-byte aligned
    out.write( new byte[(int)( ( 4 - length % 4 ) % 4 )] );

    // Counts glyphs added to loca, not counting the starting zero offset.
    return loca.getNumGlyphs();
  }

  // calculate glyf checksum and update table directory
  protected void calcGlyfCheckSum( byte[] b )
  {
    // The glyf entry was added with checksum 0 because glyf bytes were streamed into the buffer;
    // this must run on the finished buffer, using the offset and length stored in the entry.
    TableDirEntry entry = mTableDir.get( "glyf" );

    entry.mCheckSum = calcTableCheckSum( b, 
                                         (int)entry.mOffset, 
                                         (int)entry.mLength );
  }

  //--------------------
  // hhea
  // write hhea table
  private void writeHhea( int numberOfHMetrics, 
                          ByteArrayOutputStream out )
    throws IOException
  {

    // The source hhea is patched and its checksum computed again. The value written at byte 34,
    // numberOfHMetrics, equals the glyph count, since hmtx has a full record for every glyph.
    byte[] data = mTT.getTable( "hhea" );

    if ( data == null )
      return;

    // set numberOfHMetrics
    TrueTypeFont.writeUSHORT( numberOfHMetrics, data, 34 );

    long offset = out.size();
    long length = data.length;
    long checkSum = calcTableCheckSum( data, 0, data.length );    

    mTableDir.add( "hhea", checkSum, offset, length );

    writeTableWithPad( data, out );
  }

  // write hmtx table
  protected class Hmtx
  {
    /**
     * Builds hmtx in its own buffer, 4 bytes per glyph: advance width, then left side bearing.
     */
    private ByteArrayOutputStream mOut = new ByteArrayOutputStream();

    public Hmtx()
    {
    }

    public void addGlyph( int aw, int lsb )
      throws IOException
    {
      byte[] b = new byte[4];
      TrueTypeFont.writeUSHORT( aw, b, 0 );
      TrueTypeFont.writeUSHORT( lsb, b, 2 );

      mOut.write( b );
    }

    public byte[] toByteArray()
    {
      return mOut.toByteArray();
    }
  }

  private void writeHmtx( Hmtx hmtx, 
                          ByteArrayOutputStream out )
    throws IOException
  {
    byte[] data = hmtx.toByteArray();

    long offset = out.size();
    long length = data.length;
    long checkSum = calcTableCheckSum( data, 0, data.length );

    mTableDir.add( "hmtx", checkSum, offset, length );
    writeTableWithPad( data, out );
  }


  // write loca table
  protected class Loca
  {
    /**
     * Builds the loca table in its own buffer. It holds one more offset than there are glyphs,
     * because the leading zero is written without being counted.
     */
    private ByteArrayOutputStream mOut;
    private int mIndexToLocFormat;
    private int mNumGlyphs = 0;
    private int mPrevOffset;

    public Loca( int format ) 
    {
      mOut = new ByteArrayOutputStream(); 
      mIndexToLocFormat = format;

      // The leading offset 0 marks the start of the first glyph. The counter is reset afterwards
      // so that it counts only glyphs.
      addNextOffset( 0 );
      mNumGlyphs = 0;
    }


    public byte[] toByteArray()
    {
      return mOut.toByteArray();
    }

    public void addNextOffset( int nextOffset )
    {
      byte[] b = new byte[10];

      // The short format stores half the offset as a 16-bit value, so 300 is stored as 150; the
      // long format stores the offset as a 32-bit value.
      if ( mIndexToLocFormat == TrueTypeFont.LOC_FORMAT_SHORT )
      {
        TrueTypeFont.writeUSHORT( nextOffset/2, b, 0 );
        mOut.write( b, 0, 2 );
      }
      else
      {
        TrueTypeFont.writeULONG( nextOffset, b, 0 );
        mOut.write( b, 0, 4 );
      }

      mPrevOffset = nextOffset;
      mNumGlyphs++;
    }

    /**
     * Gives the current glyph zero length by repeating the last offset.
     */
    public void duplicatePreviousOffset()
    {
      addNextOffset( mPrevOffset );
    }

    public int getNumGlyphs()
    {
      return mNumGlyphs;
    }
  };

  private void writeLoca( Loca loca, 
                          ByteArrayOutputStream out )
    throws IOException
  {
    byte[] data = loca.toByteArray();

    long offset = out.size();
    long length = data.length;
    long checkSum = calcTableCheckSum( data, 0, data.length );

    mTableDir.add( "loca", checkSum, offset, length );
    writeTableWithPad( data, out );
  }

  // write maxp table
  private void writeMaxp( int numGlyphs, ByteArrayOutputStream out )
    throws IOException
  {
    // numGlyphs is written at byte 4 of the copied maxp before its checksum is computed; the other
    // maxp fields keep their source values.
    byte[] data = mTT.getTable( "maxp" );
    if ( data == null )
      return;

    // set numGlyphs
    TrueTypeFont.writeUSHORT( numGlyphs, data, 4 );

    long offset = out.size();
    long length = data.length;
    long checkSum = calcTableCheckSum( data, 0, data.length );    

    mTableDir.add( "maxp", checkSum, offset, length );

    writeTableWithPad( data, out );
  }



  /**
   * Holds one advance width per glyph, in the order glyphs were appended during the last subset().
   */
  protected Vector getAdvanceWidths()
  {
    return mAwidths;
  }

  protected Vector getCharcodes()
  {
    return mCharcodes;
  }


  /**
   * constructor.
   */
  public TTFSubset( TrueTypeFont ttf ) 
  {
    mTT = ttf;
    return;
  }


  /**
   * A code seen before gets its earlier id back. A new code gets the next id, equal to its
   * position in mCharcodes; for example, after 'A' and 'B', adding 'C' returns 2.
   */
  public int addChar( int c ) 
  {
    Integer gid = (Integer)mGids.get( new Integer( c ) );

    if ( gid != null )
    {
      return gid.intValue();
    }
    else
    {
      // add new charcode
      int newGid = mCharcodes.size();

      mGids.put( new Integer( c ), new Integer( newGid) );
      mCharcodes.addElement( new Integer( c ) );

      return newGid;
    }
  }


  /**
   * subset the TrueTypeFont into TrueType subset format.
   * @return byte[] subset font data
   */
  public byte[] subset()
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // update glyf table at last
    Loca loca = new Loca( mTT.getIndexToLocFormat() );
    Hmtx hmtx = new Hmtx();

    mTableDir = new TableDir();
    mAwidths.removeAllElements();

    // put dummy table directory.
    writeDummyTableDir( out );

    // required table
    copyTable( "cvt ", out );
    copyTable( "fpgm", out );

    // The tables are appended in alphabetical tag order, matching the placeholder directory. hhea,
    // hmtx, loca and maxp must come after glyf because they need its glyph count and records.
    int numGlyphs = subsetGlyf( mCharcodes, out, loca, hmtx );

    copyTable( "head", out );

    writeHhea( numGlyphs, out );
    writeHmtx( hmtx, out );
    writeLoca( loca, out );
    writeMaxp( numGlyphs, out );

    copyTable( "prep", out );

    // The checksum and directory are written into this array, which is the result, after all
    // tables have been appended.
    byte[] data = out.toByteArray();

    calcGlyfCheckSum( data );
    writeTableDir( data );

    return data;
  }


  /**
   * Builds the subset in memory and writes it to the stream in one call.
   */
  public void subsetTo( OutputStream out )
    throws IOException
  {
    out.write( subset() );
  }

  // convenience utilities
  public TrueTypeFont getTTF()
  {
    return mTT;
  }

  /**
   * Reports that the output is a true subset; subclasses that embed the font unchanged return
   * false.
   */
  public boolean isSubset()
  {
    // default is true.
    return true;
  }
}
