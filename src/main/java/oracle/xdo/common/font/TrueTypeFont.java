/*
 * Parses a single TrueType font, or one font out of a TrueType collection, from a file path or a
 * byte array, and answers metric, naming and glyph queries about it. The constructors read only
 * the header: they detect a collection by its leading tag, choose one table directory offset and
 * index that directory's entries by tag. The tables themselves are read lazily on first use,
 * through getTable or a direct seek on the shared reader mRaf, and most are cached in small inner
 * holder objects. Static big-endian read and write helpers decode the raw fields. The
 * float-returning methods scale FUnit values by fontSize over units per em, and log and return 0
 * when an I/O error occurs.
 */
package oracle.xdo.common.font;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import oracle.xdo.common.io.BufferedRandomAccessFile;
import oracle.xdo.common.io.ByteArray;
import oracle.xdo.common.io.RandomAccessFileOrMemory;
import oracle.xdo.common.log.Logger;

/**
 * Class to load TrueType fonts.
 */
public class TrueTypeFont
    implements BaseFont
{
    public static final String RCS_ID = "$Header$";

    //sizeof constants.
    protected final static int SIZEOF_CHAR    = 1;
    protected final static int SIZEOF_BYTE    = 1;
    protected final static int SIZEOF_SHORT   = 2;
    protected final static int SIZEOF_USHORT  = 2;
    protected final static int SIZEOF_LONG    = 4;
    protected final static int SIZEOF_ULONG   = 4;
    protected final static int SIZEOF_FIXED   = 4;
    protected final static int SIZEOF_F2DOT14 = 2;

    /**
     * Opens the file through a reader with a 2048-byte buffer and reads the first four bytes as a
     * tag. For "ttcf" it reads the collection header and parses the ttcno-th font; otherwise the
     * table directory starts at byte 0. An out-of-range ttcno is logged and replaced by 0, but
     * mTTCNo keeps the value that was passed in. For example, ttcno 3 in a two-font collection
     * logs an error and parses font 0.
     */
    public TrueTypeFont(String fontpath, int ttcno) throws IOException
    {
        long tableDirOff = 0; // number of bytes from the start of file to the start of table directory.
        mFontpath = fontpath;
        mTTCNo = ttcno;
        // The reader stays open after construction, because every lazily loaded table is read from
        // it later, until close is called.
        mRaf = new BufferedRandomAccessFile(fontpath, "r", 2048);
        String tag = readTAG(mRaf);
        if(tag.equals("ttcf")) //it is ttc file.
        {
            mIsTTC = true;
            // readTTC does not seek. It relies on the reader sitting just after the four tag bytes
            // read above.
            readTTC();
            if(ttcno < 0 || ttcno >= mTTCInfo.mDirectoryCount)
            {
                Logger.log("Wrong ttcno! " + fontpath + "("+ttcno+"). Use 0 instead.", Logger.ERROR);
                ttcno = 0;
            }
            tableDirOff = mTTCInfo.mOffsets[ttcno];
        }
        else
        { //it is ttf file.
            mIsTTC = false;
            tableDirOff = 0;
        }
        readTableDir(tableDirOff);
    }

    /**
     * Does the same parsing as the path constructor, but wraps the given byte array in a ByteArray
     * reader, so table offsets are positions in that array.
     */
    public TrueTypeFont(byte[] fontData, int ttcno) throws IOException
    {
        long tableDirOff = 0; // number of bytes from the start of file to the start of table directory.
        mFontpath = null;
        mTTCNo = ttcno;
        mRaf = new ByteArray(fontData);
        String tag = readTAG(mRaf);
        if(tag.equals("ttcf")) // it is ttc file.
        {
            mIsTTC = true;
            readTTC();
            if(ttcno < 0 || ttcno >= mTTCInfo.mDirectoryCount)
            {
                Logger.log("Wrong ttcno! " + "("+ttcno+"). Use 0 instead.", Logger.ERROR);
                ttcno = 0;
            }
            tableDirOff = mTTCInfo.mOffsets[ttcno];
        }
        else
        { // it is ttf file.
            mIsTTC = false;
            tableDirOff = 0;
        }
        readTableDir(tableDirOff);
    }

    /**
     * Holds the collection header: the number of fonts and the absolute position of each font's
     * table directory. The count defaults to 1 until readTTC replaces it.
     */
    protected class TTCInfo implements Serializable
    {
        long mDirectoryCount = 1;
        long[] mOffsets;
    }

    private static String mFontpath;
    private int mTTCNo;
    private boolean mIsTTC = false;
    /**
     * Each table read seeks this reader to an absolute position first, except readTTC, which
     * continues from where the tag read stopped.
     */
    private RandomAccessFileOrMemory mRaf = null;
    /**
     * Holds the table directory of the chosen font, with its entries kept both in file order and
     * by tag. The constructor fills it before any other method can use it.
     */
    private TTFTableDir mTableDir = null;
    private TTCInfo mTTCInfo = null;
    /**
     * Built on the first charToIndex or getCmap call from the raw "cmap" table bytes.
     */
    private TTFCmap mCmap = null;

    /**
     * These are the values of the head table's indexToLocFormat field. In format 0 each loca entry
     * is a 16-bit value holding half the glyph offset; any other value is treated as 32-bit
     * absolute offsets.
     */
    public static int LOC_FORMAT_SHORT = 0;
    public static int LOC_FORMAT_LONG = 1;

    /**
     * The font-wide glyph bounding box from the head table, in FUnits. getBoundingBox returns a
     * new instance on each call.
     */
    public class BoundingBox implements Serializable
    {
        public int mXMin;
        public int mYMin;
        public int mXMax;
        public int mYMax;
    }

    /**
     * Holds the head table fields that readHead decodes at fixed byte positions.
     */
    protected class Head implements Serializable
    {
        int mUnitsPerEm;
        int mXMin;
        int mYMin;
        int mXMax;
        int mYMax;
        int mIndexToLocFormat;
        int mMacStyle;
    }
    private Head mHead = null;

    /**
     * Holds the hhea fields used for vertical metrics and for the number of full entries in hmtx.
     */
    protected class Hhea implements Serializable
    {
        int mAscender;
        int mDescender;
        int mLineGap;
        int mAdvanceWidthMax;
        int mNumberOfHMetrics;
    }
    private Hhea mHhea = null;

    /**
     * Holds metrics expanded to one entry per glyph, so both arrays have numGlyphs elements and a
     * glyph index selects its entry directly.
     */
    protected class Hmtx implements Serializable
    {
        int[] mAdvanceWidth;
        int[] mLsb;
    }
    private Hmtx mHmtx = null;

    /**
     * Holds the raw loca bytes, which getGlyphOffset decodes per lookup according to the head
     * table's format.
     */
    protected class Loca implements Serializable
    {
        byte[] mData;
    }
    private Loca mLoca = null;

    protected class Maxp implements Serializable
    {
        int mNumGlyphs;
    }

    private Maxp mMaxp = null;

    /**
     * The version string is decoded as ISO-8859-1 and the two names as UTF-16BE. Either name falls
     * back to "Unknown" when no usable record exists.
     */
    protected class Name implements Serializable
    {
        String mVersion;
        String mFamilyName;
        String mFullName;
    }
    private Name mName = null;

    protected class Post implements Serializable
    {
        float mItalicAngle;
        int mUnderlinePosition;
        int mUnderlineThickness;
        boolean mIsFixedPitch;
    }
    private Post mPost = null;

    /**
     * Holds the x-height and cap height, taken either from the PCLT table or, when the font has
     * none, from the glyphs of 'x' and 'H'.
     */
    protected class PCLT implements Serializable
    {
        int mXHeight;
        int mCapHeight;
    }
    private PCLT mPCLT;

    /**
     * The byte is sign-extended, so 0xFF gives -1, whereas readBYTE gives 255.
     */
    public static int readCHAR(byte[] bytes, int offset)
    {
        return bytes[offset];
    }

    public static int readBYTE(byte[] bytes, int offset)
    {
        byte first = bytes[offset];
        return first&0xff;
    }

    /**
     * Decodes a big-endian signed 16-bit value. The high byte keeps its sign through the shift, so
     * the bytes FF 38 give -256 + 56 = -200.
     */
    public static int readSHORT(byte[] bytes, int offset)
    {
        byte first = bytes[offset];
        byte second = bytes[offset+1];
        return (first<<8)+(second&0xff);
    }

    /**
     * Masks both bytes, so the bytes FF 38 give 65280 + 56 = 65336.
     */
    public static int readUSHORT(byte[] bytes, int offset)
    {
        byte first = bytes[offset];
        byte second = bytes[offset+1];
        return ((first&0xff)<<8)+(second&0xff);
    }

    /**
     * Decodes a big-endian signed 32-bit value. Only the first byte keeps its sign.
     */
    public static int readLONG(byte[] bytes, int offset)
    {
        byte first = bytes[offset];
        byte second = bytes[offset+1];
        byte third = bytes[offset+2];
        byte fourth = bytes[offset+3];
        return (first<<24)+((second&0xff)<<16)+((third&0xff)<<8)+(fourth&0xff);
    }

    /**
     * Widens to long and masks, so FF FF FF FF gives 4294967295 instead of -1.
     */
    public static long readULONG(byte[] bytes, int offset)
    {
        return ((long)readLONG(bytes, offset))&0xffffffffL;
    }

    /**
     * Decodes a 16.16 fixed-point number: a signed integer part plus an unsigned fraction over
     * 65536. The bytes 00 01 80 00 give 1 + 0.5 = 1.5, and FF FF 80 00 give -1 + 0.5 = -0.5.
     */
    public static float readFIXED(byte[] bytes, int offset)
    {
        return (float) readSHORT(bytes, offset) + (float)readUSHORT(bytes, offset+2)/65536.0f;
    }

    /**
     * Decodes a 2.14 number. The arithmetic shift yields the signed top two bits, and the low 14
     * bits are a fraction over 16384, so 0x6000 gives 1 + 8192/16384 = 1.5.
     */
    public static float readF2DOT14(byte[] bytes, int offset)
    {
        int val = readSHORT(bytes, offset);
        return (float)(val>>14) + (float)(val&0x3fff)/16384.0f;
    }

    /**
     * Each byte maps to exactly one char under ISO-8859-1, so the tag always has four characters.
     */
    public static String readTAG(byte[] bytes, int offset)
    {
        String tag = null;
        try {
            tag = new String(bytes, offset, 4, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * The stream variants read exactly the field's width into a fresh buffer, which advances the
     * reader by that many bytes, and then decode it with the array overloads.
     */
    public static int readCHAR(RandomAccessFileOrMemory raf) throws IOException
    {
        byte[] bytes = new byte[1];
        raf.read(bytes);
        return readCHAR(bytes, 0);
    }

    public static int readBYTE(RandomAccessFileOrMemory raf) throws IOException
    {
        byte[] bytes = new byte[1];
        raf.read(bytes);
        return readBYTE(bytes, 0);
    }

    public static int readSHORT(RandomAccessFileOrMemory raf) throws IOException
    {
        byte[] bytes = new byte[2];
        raf.read(bytes);
        return readSHORT(bytes, 0);
    }

    public static int readUSHORT(RandomAccessFileOrMemory raf) throws IOException
    {
        byte[] bytes = new byte[2];
        raf.read(bytes);
        return readUSHORT(bytes, 0);
    }

    public static int readLONG(RandomAccessFileOrMemory raf) throws IOException
    {
        byte[] bytes = new byte[4];
        raf.read(bytes);
        return readLONG(bytes, 0);
    }

    public static long readULONG(RandomAccessFileOrMemory raf) throws IOException
    {
        byte[] bytes = new byte[4];
        raf.read(bytes);
        return readULONG(bytes, 0);
    }

    public static float readFIXED(RandomAccessFileOrMemory raf) throws IOException
    {
        byte[] bytes = new byte[4];
        raf.read(bytes);
        return readFIXED(bytes, 0);
    }

    public static float readF2DOT14(RandomAccessFileOrMemory raf) throws IOException
    {
        byte[] bytes = new byte[2];
        raf.read(bytes);
        return readF2DOT14(bytes, 0);
    }

    public static String readTAG(RandomAccessFileOrMemory raf) throws IOException
    {
        byte[] bytes = new byte[4];
        raf.read(bytes);
        return readTAG(bytes, 0);
    }

    /**
     * Writes the low 8 bits of each of the first four characters. The tag must have at least four
     * characters, or charAt throws.
     */
    public static void writeTAG(String tag, byte[] bytes, int offset)
    {
        bytes[offset] = (byte)(tag.charAt(0));
        bytes[offset+1] = (byte)(tag.charAt(1));
        bytes[offset+2] = (byte)(tag.charAt(2));
        bytes[offset+3] = (byte)(tag.charAt(3));
    }

    public static void writeCHAR(int val, byte[] bytes, int offset)
    {
        bytes[offset] = (byte)val;
    }

    public static void writeBYTE(int val, byte[] bytes, int offset)
    {
        bytes[offset] = (byte)val;
    }

    /**
     * Writes big-endian and keeps only the low 16 bits. writeUSHORT is identical, because signed
     * and unsigned values share the same byte pattern.
     */
    public static void writeSHORT(int val, byte[] bytes, int offset)
    {
        bytes[offset] = (byte)(val>>8);
        bytes[offset+1] = (byte)val;
    }

    public static void writeUSHORT(int val, byte[] bytes, int offset)
    {
        bytes[offset] = (byte)(val>>8);
        bytes[offset+1] = (byte)val;
    }

    public static void writeLONG(int val, byte[] bytes, int offset)
    {
        bytes[offset] = (byte)(val>>24);
        bytes[offset+1] = (byte)(val>>16);
        bytes[offset+2] = (byte)(val>>8);
        bytes[offset+3] = (byte)val;
    }

    /**
     * Takes a long so that unsigned values up to 0xFFFFFFFF fit. Any bits above 32 are dropped.
     */
    public static void writeULONG(long val, byte[] bytes, int offset)
    {
        bytes[offset] = (byte)(val>>24);
        bytes[offset+1] = (byte)(val>>16);
        bytes[offset+2] = (byte)(val>>8);
        bytes[offset+3] = (byte)val;
    }

    public static void writeFIXED(float val, byte[] bytes, int offset)
    {

    }

    public static void writeF2DOT14(float val, byte[] bytes, int offset)
    {

    }

    /**
     * Reads the 12-byte offset subtable (version, table count and three search fields), then one
     * 16-byte entry per table: tag, checksum, offset and length.
     */
    private void readTableDir(long tableDirOffset) throws IOException
    {
        //init the whole table directory(not including tables data):
        mRaf.seek(tableDirOffset);
        mTableDir = new TTFTableDir();
        mTableDir.mVersion = readFIXED(mRaf);
        mTableDir.mNumTables = readUSHORT(mRaf);
        mTableDir.mSearchRange = readUSHORT(mRaf);
        mTableDir.mEntrySelector = readUSHORT(mRaf);
        mTableDir.mRangeShift = readUSHORT(mRaf);
        mTableDir.mEntries = new TTFTableDirEntry[mTableDir.mNumTables];
        for(int i = 0; i < mTableDir.mNumTables; i++)
        {
            TTFTableDirEntry entry = new TTFTableDirEntry();
            entry.mTag = readTAG(mRaf);
            entry.mCheckSum = readULONG(mRaf);
            // getTable seeks to this value directly, so offsets are taken from the start of the
            // file or array, also for fonts inside a collection.
            entry.mOffset = readULONG(mRaf);
            entry.mLength = readULONG(mRaf);
            mTableDir.mEntries[i] = entry;
            mTableDir.mEntriesHash.put(entry.mTag, entry);
        }
    }


    /**
     * Returns the live directory object rather than a copy.
     */
    public TTFTableDir getTableDir()
    {
        return mTableDir;
    }

    /**
     * Returns the offset from the beginning of the font file to the
     * beginning of the table data.
     * @param tableName String. the name of table.
     * @return long. the offset -- if this table does not exist, return 0.
     */
    public long getTableOffset(String tableName)
    {
        // The lookup uses the exact, case-sensitive four-character tag, such as "glyf" or "PCLT".
        TTFTableDirEntry entry = (TTFTableDirEntry)mTableDir.mEntriesHash.get(tableName);
        if(entry == null)
            return 0;
        return entry.mOffset;
    }

    /**
     * Returns the table data length in bytes.
     * @param tableName String. the name of table.
     * @return long. the table data length -- if this table does not exist, return 0.
     */
    public long getTableLen(String tableName)
    {
        TTFTableDirEntry entry = (TTFTableDirEntry)mTableDir.mEntriesHash.get(tableName);
        if(entry == null)
            return 0;
        return entry.mLength;
    }

    /**
     * Returns the check sum for this table.
     * @param tableName String. the name of table.
     * @return long. the check sum for this table -- if this table does not exist, return 0.
     */
    public long getTableCheckSum(String tableName)
    {
        TTFTableDirEntry entry = (TTFTableDirEntry)mTableDir.mEntriesHash.get(tableName);
        if(entry == null)
            return 0;
        return entry.mCheckSum;
    }

    /**
     * Returns the table data(byte[])
     * @param tableName String. the name of table.
     * @return byte[]. The table data -- if this table does not exist, return null.
     * @throws IOException
     */
    public byte[] getTable(String tableName) throws IOException
    {
        TTFTableDirEntry entry = (TTFTableDirEntry)mTableDir.mEntriesHash.get(tableName);
        if(entry == null)
            return null;
        // The length is an unsigned 32-bit value and can exceed the largest Java array size, so it
        // is rejected before allocation.
        if(entry.mLength > Integer.MAX_VALUE)
            throw new IOException("Invalid length for table " + tableName + ": " + entry.mLength);
        byte[] data = new byte[(int)entry.mLength];
        mRaf.seek(entry.mOffset);
        mRaf.read(data);
        return data;
    }

    /**
     * Returns the tags in the order they appear in the directory.
     */
    public String[] getTableNames()
    {
        String[] tableNames = new String[mTableDir.mNumTables];
        for(int i = 0; i < mTableDir.mNumTables; i++)
            tableNames[i] = mTableDir.mEntries[i].mTag;
        return tableNames;
    }

    /**
     * Reads the collection header that follows the "ttcf" tag. The version is skipped; next comes
     * the font count, then one 32-bit directory offset per font. A count of 0, or one above
     * Integer.MAX_VALUE, throws before the array is sized.
     */
    private void readTTC() throws IOException
    {
        mTTCInfo = new TTCInfo();
        readULONG(mRaf); //version
        mTTCInfo.mDirectoryCount = readULONG(mRaf);
        if(mTTCInfo.mDirectoryCount < 1 || mTTCInfo.mDirectoryCount > Integer.MAX_VALUE)
            throw new IOException("Invalid TTC directory count: " + mTTCInfo.mDirectoryCount);
        mTTCInfo.mOffsets = new long[(int)mTTCInfo.mDirectoryCount];
        for(int i = 0; i < (int)mTTCInfo.mDirectoryCount; i++)
            mTTCInfo.mOffsets[i] = readULONG(mRaf);
    }

    public boolean isTTC()
    {
        return mIsTTC;
    }

    /**
     * A single font reports one directory. The collection count was already limited to the int
     * range in readTTC.
     */
    public int getDirectoryCount()
    {
        if(mIsTTC)
            return (int)mTTCInfo.mDirectoryCount;
        else
            return 1;
    }

    private void readCmap() throws IOException
    {
        mCmap = new TTFCmap(this.getTable("cmap"));
    }

    /**
     * getCmap and charToIndex share this null check, so the cmap is parsed at most once per
     * instance.
     */
    protected TTFCmap getCmap() throws IOException
    {
        if(mCmap == null)
            readCmap();
        return mCmap;
    }

    /**
     * Translate the character code to the glyph index.
     * If this character does not exist in this font the return 0(.notdef).
     * @param charcode int
     * @return int
     * @throws IOException
     */
    public int charToIndex(int charcode) throws IOException
    {
        if(mCmap == null)
            readCmap();
        return mCmap.charToIndex(charcode);
    }

    /**
     * Get the glyph data for this glyph index.
     * @param glyphIndex int
     * @return byte[] return null if the size of the glyph data is zero.
     * @throws IOException
     */
    public byte[] getGlyphData(int glyphIndex) throws IOException
    {
        // The glyph's position is the glyf table offset plus its loca offset. Its length is the
        // gap to the next loca entry. For example, short-format entries 10 and 30 for glyphs 5 and
        // 6 give offsets 20 and 60, so glyph 5 starts 20 bytes into glyf and is 40 bytes long.
        long offset = this.getTableOffset("glyf") + this.getGlyphOffset(glyphIndex);
        long glyphLen = this.getGlyphLen(glyphIndex);
        // A negative length means the loca entries decrease, and that is rejected here.
        if(glyphLen < 0 || glyphLen > Integer.MAX_VALUE)
            throw new IOException("Invalid glyph data length for glyph " + glyphIndex + ": " + glyphLen);
        int len = (int)glyphLen;
        // A zero-length glyph has no outline and is reported as null rather than as an empty
        // array.
        if(len == 0)
            return null;
        byte[] data = new byte[len];
        mRaf.seek(offset);
        mRaf.read(data);
        return data;
    }

    /**
     * Decodes fields at fixed offsets with no length check, so a head table shorter than 52 bytes
     * throws an index exception. A missing head table yields null data.
     */
    private void readHead() throws IOException
    {
        byte[] data = this.getTable("head");
        mHead = new Head();
        mHead.mUnitsPerEm = readUSHORT(data, 18);
        mHead.mXMin = readSHORT(data, 36);
        mHead.mYMin = readSHORT(data, 38);
        mHead.mXMax = readSHORT(data, 40);
        mHead.mYMax = readSHORT(data, 42);
        mHead.mMacStyle = readUSHORT(data, 44);
        mHead.mIndexToLocFormat = readSHORT(data, 50);
    }

    public int getUnitsPerEm() throws IOException
    {
        if(mHead == null)
            readHead();
        return mHead.mUnitsPerEm;
    }

    public BoundingBox getBoundingBox() throws IOException
    {
        if(mHead == null)
            readHead();
        BoundingBox bbox = new BoundingBox();
        bbox.mXMin = mHead.mXMin;
        bbox.mXMax = mHead.mXMax;
        bbox.mYMin = mHead.mYMin;
        bbox.mYMax = mHead.mYMax;
        return bbox;
    }

    public int getIndexToLocFormat() throws IOException
    {
        if(mHead == null)
            readHead();
        return mHead.mIndexToLocFormat;
    }

    /**
     * Decodes the fields at fixed byte offsets. The full-name check below calls getFullName, so
     * loading hhea also loads the name table when it is not yet cached.
     */
    private void readHhea() throws IOException
    {
        byte[] bytes = this.getTable("hhea");
        mHhea = new Hhea();
        mHhea.mAscender = readSHORT(bytes, 4);
        mHhea.mDescender = readSHORT(bytes, 6);
        mHhea.mLineGap = readSHORT(bytes, 8);
        mHhea.mAdvanceWidthMax = readSHORT(bytes, 10);
        mHhea.mNumberOfHMetrics = readUSHORT(bytes, 34);
        // For a font whose full name starts with this prefix, fixed ascender, descender and line
        // gap values replace the ones read from the table.
        if(getFullName().startsWith("Albany")) {
          mHhea.mAscender = 2189;
          mHhea.mDescender = -555;
          mHhea.mLineGap = 0; 
        }
    }

    /**
     * Returns the ascender value in FUnits.
     * @return int
     * @throws IOException
     */
    public int getAscender() throws IOException
    {
        if(mHhea == null)
            readHhea();
        return mHhea.mAscender;
    }

    /**
     * Returns the descender value in FUnits. The value is negative.
     * @return int
     * @throws IOException
     */
    public int getDescender() throws IOException
    {
        if(mHhea == null)
            readHhea();
        return mHhea.mDescender;
    }

    /**
     * Returns the line gap value in FUnits.
     * @return int
     * @throws IOException
     */
    public int getLineGap() throws IOException
    {
        if(mHhea == null)
            readHhea();
        return mHhea.mLineGap;
    }

    /**
     * Returns the maximum advance width in FUnits.
     * @return int
     * @throws IOException
     */
    public int getAdvanceWidthMax() throws IOException
    {
        if(mHhea == null)
            readHhea();
        return mHhea.mAdvanceWidthMax;
    }

    public int getNumberOfHMetrics() throws IOException
    {
        if(mHhea == null)
            readHhea();
        return mHhea.mNumberOfHMetrics;
    }

    /**
     * The hmtx table holds hMetricsCount pairs of (advance, lsb), followed by lsb-only entries for
     * the remaining glyphs. For example, numGlyphs 5 with numberOfHMetrics 2 needs 2*4 + 3*2 = 14
     * bytes, and glyphs 2 to 4 reuse glyph 1's advance.
     */
    private void readHmtx() throws IOException
    {
        byte[] bytes = this.getTable("hmtx");
        int numGlyphs = getNumGlyphs();
        int numberOfHMetrics = getNumberOfHMetrics();
        // Capping at numGlyphs keeps the lsb-only count from going negative when hhea claims more
        // metrics than there are glyphs.
        int hMetricsCount = Math.min(numberOfHMetrics, numGlyphs);
        // With no glyphs the arrays are simply empty. Otherwise at least one full pair is
        // required, because later glyphs copy the last pair's advance.
        if(hMetricsCount < 1 && numGlyphs > 0)
            throw new IOException("Invalid number of horizontal metrics: " + numberOfHMetrics);
        long required = (long)hMetricsCount*4 + (long)(numGlyphs - hMetricsCount)*2;
        if(bytes == null || bytes.length < required)
            throw new IOException("hmtx table is too short");
        numberOfHMetrics = hMetricsCount;
        mHmtx = new Hmtx();
        mHmtx.mAdvanceWidth = new int[numGlyphs];
        mHmtx.mLsb = new int[numGlyphs];
        int pos = 0;
        for(int i = 0; i < numberOfHMetrics; i++)
        {
            mHmtx.mAdvanceWidth[i] = readUSHORT(bytes, pos);
            pos += 2;
            mHmtx.mLsb[i] = readSHORT(bytes, pos);
            pos += 2;
        }
        for(int i = numberOfHMetrics; i < numGlyphs; i++)
        {
            // The index numberOfHMetrics-1 is at least 0 here, because the check above guarantees
            // at least one pair whenever this loop runs.
            mHmtx.mAdvanceWidth[i] = mHmtx.mAdvanceWidth[numberOfHMetrics-1];
            mHmtx.mLsb[i] = readSHORT(bytes, pos);
            pos += 2;
        }
    }

    /**
     * Return the advance width of glyphIndex
     * FUnit value.
     * @param glyphIndex int
     * @return int
     * @throws IOException
     */
    public int getAdvanceWidth(int glyphIndex) throws IOException
    {
        if(mHmtx == null)
            readHmtx();
        // The valid range is 0 to numGlyphs-1, as given by maxp.
        if(glyphIndex < 0 || glyphIndex >= mHmtx.mAdvanceWidth.length)
            throw new IOException("Glyph index out of range: " + glyphIndex);
        return mHmtx.mAdvanceWidth[glyphIndex];
    }

    /**
     * Return left side bearing of the glyphIndex
     * FUnit value.
     * @param glyphIndex int
     * @return int
     * @throws IOException
     */
    public int getLSB(int glyphIndex) throws IOException
    {
        if(mHmtx == null)
            readHmtx();
        if(glyphIndex < 0 || glyphIndex >= mHmtx.mLsb.length)
            throw new IOException("Glyph index out of range: " + glyphIndex);
        return mHmtx.mLsb[glyphIndex];
    }

    private void readLoca() throws IOException
    {
        mLoca = new Loca();
        mLoca.mData = this.getTable("loca");
    }

    /**
     * In the short format the stored value is half the offset, so an entry of 0x0010 means byte 32
     * of glyf. The bounds check uses long arithmetic and requires the whole entry to lie inside
     * the loca data.
     */
    public long getGlyphOffset(int glyphIndex) throws IOException
    {
        if(mLoca == null)
            readLoca();
        long offset;
        int indexToLocFormat = getIndexToLocFormat();
        int entrySize = (indexToLocFormat == LOC_FORMAT_SHORT) ? 2 : 4;
        if(glyphIndex < 0 || (long)glyphIndex*entrySize + entrySize > mLoca.mData.length)
            throw new IOException("Glyph index out of range: " + glyphIndex);
        if(indexToLocFormat == LOC_FORMAT_SHORT)//short format
            offset = 2*readUSHORT(mLoca.mData, glyphIndex*2);
        else //long format
            offset = readULONG(mLoca.mData, glyphIndex*4);
        return offset;
    }

    /**
     * Returns the length in bytes of the glyph data for this glyph index.
     * @param glyphIndex int
     * @return long
     * @throws IOException
     */
    public long getGlyphLen(int glyphIndex) throws IOException
    {
        if(mLoca == null)
            readLoca();
        // Reading entry glyphIndex+1 relies on loca having one trailing entry beyond the last
        // glyph. Without it, asking for the last glyph fails the range check.
        long offset = getGlyphOffset(glyphIndex);
        long nextOffset = getGlyphOffset(glyphIndex+1);
        return nextOffset-offset;
    }

    /**
     * Reads only the glyph count, a 16-bit field 4 bytes into maxp, just after the version, by
     * seeking instead of loading the whole table.
     */
    private void readMaxp() throws IOException
    {
        mMaxp = new Maxp();
        mRaf.seek(getTableOffset("maxp")+4);
        mMaxp.mNumGlyphs = readUSHORT(mRaf);
    }

    /**
     * Returns the number of glyphs.
     * @return int
     * @throws IOException
     */
    public int getNumGlyphs() throws IOException
    {
        if(mMaxp == null)
            readMaxp();
        return mMaxp.mNumGlyphs;
    }

    /**
     * Decodes the bytes as UTF-16BE code units two at a time and stops at the first NUL. An odd
     * trailing byte is ignored, and surrogate pairs pass through as two chars.
     */
    private String utf16beToString(byte[] bytes)
    {
        StringBuffer buf = new StringBuffer();
        for(int i = 0, len = bytes.length/2; i < len; i++)
        {
            char c = (char) readUSHORT(bytes, i*2);
            if(c == 0)
                break;
            buf.append(c);
        }
        return buf.toString();
    }

    /**
     * The header is 6 bytes (format, record count, string storage offset), followed by 12-byte
     * records. String offsets in the records are relative to the table start plus startOffset.
     */
    private void readName() throws IOException
    {
        long nameOffset = getTableOffset("name");
        mName = new Name();
        mRaf.seek(nameOffset);
        readUSHORT(mRaf); //format
        int numRecords = readUSHORT(mRaf);
        int startOffset = readUSHORT(mRaf);
        int familyOffset = -1;
        int familyLen = 0;
        int fullOffset = -1;
        int fullLen = 0;
        int symbolFamilyOffset = -1;
        int symbolFamilyLen = 0;
        int symbolFullOffset = -1;
        int symbolFullLen = 0;

        //version string can be a ANSI string.
        int versionOffset = -1;
        int versionLen = 0;
        // For each Windows name kind, the first matching record is kept unless a record with
        // language 0x0409 appears. Any such record overwrites the previous one, so the last one
        // wins.
        for(int i = 0; i < numRecords; i++)
        {
            int platID = readUSHORT(mRaf);
            int specID = readUSHORT(mRaf);
            int langID = readUSHORT(mRaf);
            int nameID = readUSHORT(mRaf);
            int len = readUSHORT(mRaf);
            int offset = readUSHORT(mRaf);
            // Encoding 1 records are preferred. Encoding 0 records are used only when no encoding
            // 1 record of the same name ID exists.
            if(platID == 3 &&
               specID == 1 &&
               nameID == 1)
            {
                //read the family name
                if(familyOffset == -1 || langID == 0x0409) //either the first or en_US language
                {
                    familyOffset = offset;
                    familyLen = len;
                }
            }
            else if(platID == 3 &&
               specID == 1 &&
               nameID == 4)
            {
                //read the full name
                if(fullOffset == -1 || langID == 0x0409) //either the first or en_US language.
                {
                    fullOffset = offset;
                    fullLen = len;
                }
            }
            else if(platID == 3 &&
               specID == 0 &&
               nameID == 1)
            {
                //read the family name
                if(symbolFamilyOffset == -1 || langID == 0x0409) //either the first or en_US language
                {
                    symbolFamilyOffset = offset;
                    symbolFamilyLen = len;
                }
            }
            else if(platID == 3 &&
               specID == 0 &&
               nameID == 4)
            {
                //read the full name
                if(symbolFullOffset == -1 || langID == 0x0409) //either the first or en_US language.
                {
                    symbolFullOffset = offset;
                    symbolFullLen = len;
                }
            }
            else if(platID == 1 &&
               specID == 0 &&
               langID == 0 &&
               nameID == 5)
            {
                versionOffset = offset;
                versionLen = len;
            }
        }

        // When no matching version record exists, mVersion stays null, and getVersionString
        // returns null.
        if(versionOffset >= 0)
        {
            mRaf.seek(nameOffset+startOffset+versionOffset);
            byte[] bytes = new byte[versionLen];
            mRaf.read(bytes);
            mName.mVersion = new String(bytes, "ISO-8859-1");
        }

        if(familyOffset >= 0)
        {
            mRaf.seek(nameOffset+startOffset+familyOffset);
            byte[] bytes = new byte[familyLen];
            mRaf.read(bytes);
            mName.mFamilyName = utf16beToString(bytes);
        }
        else if(symbolFamilyOffset >= 0)
        {
            mRaf.seek(nameOffset+startOffset+symbolFamilyOffset);
            byte[] bytes = new byte[symbolFamilyLen];
            mRaf.read(bytes);
            mName.mFamilyName = utf16beToString(bytes);
        }
        else
            mName.mFamilyName = "Unknown";

        if(fullOffset >= 0)
        {
            mRaf.seek(nameOffset+startOffset+fullOffset);
            byte[] bytes = new byte[fullLen];
            mRaf.read(bytes);
            mName.mFullName = utf16beToString(bytes);
        }
        else if(symbolFullOffset >= 0)
        {
            mRaf.seek(nameOffset+startOffset+symbolFullOffset);
            byte[] bytes = new byte[symbolFullLen];
            mRaf.read(bytes);
            mName.mFullName = utf16beToString(bytes);
        }
        else
            mName.mFullName = "Unknown";
    }

    public String getVersionString() throws IOException
    {
        if (mName == null)
            readName();
        return mName.mVersion;
    }

    /**
     * Any nonzero isFixedPitch value counts as monospaced.
     */
    private void readPost() throws IOException
    {
        byte[] bytes = this.getTable("post");
        mPost = new Post();
        mPost.mItalicAngle = readFIXED(bytes, 4);
        mPost.mUnderlinePosition = readSHORT(bytes, 8);
        mPost.mUnderlineThickness = readSHORT(bytes, 10);
        long isFixedPitch = readULONG(bytes, 12);
        if(isFixedPitch == 0)
            mPost.mIsFixedPitch = false;
        else
            mPost.mIsFixedPitch = true;
    }

    /**
     * This is not cached and re-reads the whole post table on each call. It reads the glyph count
     * at byte 32 and the 16-bit entries from byte 34, and returns the entry itself as a decimal
     * string. For example, an entry of 3 for idx 7 returns "3", while an idx outside the list
     * returns "char7".
     */
    public String getGlyphName(int idx) throws IOException
    {
        byte[] bytes = this.getTable("post");
        //The number of glyph names listed in the index
        if (bytes.length > 32) {
          int num = readUSHORT(bytes, 32);
          if (idx >= 0 && idx < num) {
            int k = readUSHORT(bytes, 34+idx*2);
            return String.valueOf(k); 
          } else {
            return "char"+idx;
          }
        } else {
          return "char"+idx;
        }
    }

    /**
     * returns the italic angle in degree.
     * @return float
     * @throws IOException
     */
    public float getItalicAngle() throws IOException
    {
        if(mPost == null)
            readPost();
        return mPost.mItalicAngle;
    }

    /**
     * returns the underline position in Funit.
     * @return int
     * @throws IOException
     */
    public int getUnderlinePosition() throws IOException
    {
        if(mPost == null)
            readPost();
        return mPost.mUnderlinePosition;
    }

    /**
     * returns the underline thickness in Funit.
     * @return int
     * @throws IOException
     */
    public int getUnderlineThickness() throws IOException
    {
        if(mPost == null)
            readPost();
        return mPost.mUnderlineThickness;
    }

    /**
     * returns true for a mono space font, false otherwise.
     * @return boolean
     * @throws IOException
     */
    public boolean isFixedPitch() throws IOException
    {
        if(mPost == null)
            readPost();
        return mPost.mIsFixedPitch;
    }

    /**
     * With a PCLT table, the values come from bytes 10 and 16. Without one, each height is the
     * yMax field found at byte 8 of the glyph header for 'H' or 'x'.
     */
    private void readPCLT() throws IOException
    {
        mPCLT = new PCLT();
        byte[] bytes = this.getTable("PCLT");
        if(bytes == null) //No PCLT table
        {
            int index = this.charToIndex('H');
            if(index != 0)
            {
                byte[] data = this.getGlyphData(index);
                if(data == null)
                {
                    // 'H' maps to a glyph with no outline, so the font bounding box's top is used
                    // as the cap height.
                    BoundingBox bbox = getBoundingBox();
                    mPCLT.mCapHeight = bbox.mYMax;
                }
                else
                {
                    int yMax = readSHORT(data, 8);
                    mPCLT.mCapHeight = yMax;
                }
            }
            else
            {
                BoundingBox bbox = getBoundingBox();
                mPCLT.mCapHeight = bbox.mYMax;
            }
            // When 'x' is unmapped or has no outline, the x-height stays 0 rather than falling
            // back to the bounding box.
            mPCLT.mXHeight = 0;
            index = this.charToIndex('x');
            if(index != 0)
            {
                byte[] data = this.getGlyphData(index);
                if(data != null)
                {
                    int yMax = readSHORT(data, 8);
                    mPCLT.mXHeight = yMax;
                }
            }
        }
        else
        {
            mPCLT.mXHeight = readUSHORT(bytes, 10);
            mPCLT.mCapHeight = readUSHORT(bytes, 16);
        }
    }

    public int getXHeight() throws IOException
    {
        if(mPCLT == null)
            readPCLT();
        return mPCLT.mXHeight;
    }

    public int getCapHeight() throws IOException
    {
        if(mPCLT == null)
            readPCLT();
        return mPCLT.mCapHeight;
    }

    /**
     * Scales FUnits to points. For example, an ascender of 1854 with 2048 units per em at size 12
     * gives 1854/2048*12 ≈ 10.86.
     */
    public float getAscent(float fontSize)
    {
        float ascent = 0f;
        try {
            ascent = ((float)getAscender())/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
            ascent = 0f;
        }
        return ascent;
    }

    public float getDescent(float fontSize)
    {
        float descent = 0f;
        try {
            // The descender is negative in FUnits and is negated so that the result is positive.
            // For example, -434 at 2048 units per em and size 12 gives ≈ 2.54.
            descent = ((float)(-getDescender()))/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
            descent = 0f;
        }
        return descent;
    }

    /**
     * On an I/O error this returns "" without caching anything, so the next call tries to read the
     * name table again.
     */
    public String getFamilyName()
    {
        if (mName == null) {
          try {
            readName();
          } catch (IOException ioe) {
            return "";
          }
        }
        return mName.mFamilyName;
    }

    public String getFullName()
    {
        if (mName == null) {
          try {
            readName();
          } catch (IOException ioe) {
            return "";
          }
        }
        return mName.mFullName;
    }

    public float getLeading(float fontSize)
    {
        return getLineGap(fontSize);
    }

    /**
     * A negative line gap is clamped to 0 rather than scaled, so the leading never reduces the
     * line height.
     */
    public float getLineGap(float fontSize)
    {
        try
        {
            int lineGap = getLineGap();
            if (lineGap < 0)
                return 0f;

            return ((float)lineGap)/getUnitsPerEm()*fontSize;
        }
        catch (IOException e)
        {
            Logger.log(e);
            return 0f;
        }
    }

    /**
     * Sums the three scaled parts. Each part independently becomes 0 when its own read fails.
     */
    public float getLineHeight(float fontSize)
    {
        return getAscent(fontSize) + getDescent(fontSize) + getLeading(fontSize);
    }

    /**
     * Adds up advances in FUnits and scales the total once. For example, "AB" with advances 1366
     * each at 2048 units per em and size 10 gives 2732/2048*10 ≈ 13.34. Any I/O error returns 0
     * for the whole string.
     */
    public float getWidth(String s, float fontSize)
    {
        try {
            int width = 0;
            for (int i = 0; i < s.length() ; i++ )
            {
              // Characters missing from the font map to glyph 0, so they contribute glyph 0's
              // advance.
              int ch = s.codePointAt(i); 
              width += this.getAdvanceWidth(charToIndex(ch));
              // A supplementary code point occupies two chars, so the low surrogate is skipped
              // instead of being measured separately.
              if (Character.isSupplementaryCodePoint(ch))
                i++;
            }
            return ((float)width)/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
            return 0f;
        }
    }

    public float getWidth(int charcode, float fontSize)
    {
        try {
            int width = this.getAdvanceWidth(charToIndex(charcode));
            return ((float)width)/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
            return 0f;
        }
    }

    public float getMaxAdvance(float fontSize)
    {
        try {
            return ((float)getAdvanceWidthMax())/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
            return 0f;
        }
    }

    public int getFontType()
    {
        return 1;
    }

    /**
     * The post value is negated, so a position of -100 at 1000 units per em and size 10 gives 1.0.
     */
    public float getUnderlineOffset(float fontSize)
    {
        try {
        return (float)(-getUnderlinePosition())/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
            return 0f;
        }
    }

    public float getUnderlineThickness(float fontSize)
    {
        try {
            return (float)getUnderlineThickness()/getUnitsPerEm()*fontSize;
        } catch (IOException e) {
            Logger.log(e);
            return 0f;
        }
    }

    /**
     * Glyph 0 is the notdef glyph, which charToIndex returns for unmapped codes. An I/O error also
     * reports the glyph as missing.
     */
    public boolean glyphExists(int charcode)
    {
        try {
            int glyphID = charToIndex(charcode);
            if(glyphID == 0)
                return false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Closes this underlying file system of this font.
     * @throws IOException
     */
    public void close() throws IOException
    {
        // After close, cached values remain readable, but any method that still has to load a
        // table reaches the null reader and throws. A second call does nothing.
        if(mRaf != null)
            mRaf.close();
        mRaf = null;
    }

    /**
     * Finalizes this font object and closes th underlying file system of this font.
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable
    {
        // Closes the reader when the object is collected, and the finally block ensures the
        // superclass finalizer still runs if close throws.
        try {
            close();
        } finally {
            super.finalize();
        }
    }

  /**
   * 
   * @return Returns true if the macStyle of font is "Italic".
   * otherwise returns false.
   */
  public boolean isItalicFont() throws IOException
  {
    if(mHead == null)
      readHead();
    // Tests bit 1 of macStyle, the italic flag.
    return ((mHead.mMacStyle & 0x2) > 0);
  }

  /**
   * 
   * @return Returns true if the macStyle of font is "Bold".
   * otherwise returns false.
   */
  public boolean isBoldFont() throws IOException
  {
    if(mHead == null)
      readHead();
    // Tests bit 0 of macStyle, the bold flag.
    return ((mHead.mMacStyle & 0x1) > 0);
  }

}
