/*
 * Gives RandomAccessFile-style byte access over a FileChannel, keeping at most a set number of
 * 2048-byte pages in memory. A position is split into a page index and an offset. loadBuffer makes
 * that page the active mBuf, either from a HashMap of cached pages or by reading it in, and evicts
 * the tail of a doubly linked recency list when the cache is full. read_ and write_ work on mBuf
 * at mCurPos, and writes mark the page dirty. Dirty pages reach the file on eviction, flush or
 * close. The static methods are a self-test that runs random appends, reads and writes against a
 * plain RandomAccessFile and compares the two files.
 */
package oracle.xdo.common.scalable;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Random;

import oracle.xdo.common.log.Logger;

/**
 * A Bounded, Buffered, Random Access File. Does what a RandomAccessFile does
 * except it does it with a bounded size of data read into memory, kept in
 * an LRU cache of fixed-size buffers.
 */
public final class BBRandomAccessFile
{
  /*========================================
   * Constants
   *========================================*/
  // ARRAY_SIZE = 1 << ARRAY_SIZE_SHIFT_LEFT
  private static final int ARRAY_SIZE_SHIFT_LEFT = 11;
  /**
   * Positions map to pages by shift and mask. For example, position 5000 is page 5000>>>11 = 2,
   * which starts at 4096, at offset 5000&2047 = 904.
   */
  public static final int ARRAY_SIZE = (1 << ARRAY_SIZE_SHIFT_LEFT); // = 2K
  private static final long ARRAY_SIZE_MASK = ARRAY_SIZE-1L;

  /*========================================
   * Static Inner Classes
   *========================================*/
  /**
   * A single buffer entry.
   */
  static class CBuffer
  {
    // our cache data
    ByteBuffer mData = null;
    /**
     * Index of the page held here. mStartPos is that index shifted left by 11.
     */
    int mCacheKey = -1;
    /**
     * Number of valid bytes in mData, read from or written to the file, or -1 when the page starts
     * at or past the end of the file.
     */
    int mActBufSize = -1;
    long mStartPos = -1L;
    /**
     * Dirty flag. Set by write_ and cleared once writeToStorage writes the page back.
     */
    boolean mIsUpdated = false;

    // Doubly linked list for LRU
    CBuffer mUp;
    /**
     * mUp points toward mHead, the most recently added page, and mDown points toward mTail, the
     * eviction candidate.
     */
    CBuffer mDown;

    /**
     * Buffers are allocated direct, outside the Java heap.
     */
    public CBuffer(int bufSize)
    {
        // slow!
        mData = java.nio.ByteBuffer.allocateDirect(bufSize);
    }
  }

  /*========================================
   * Instance attributes
   *========================================*/
  // the currently active buffer
  private CBuffer mBuf = null;
  /**
   * Maps page index to cached page. It holds the same pages as the mHead..mTail list.
   */
  private HashMap<Integer, CBuffer> mCacheBuffers;
  private CBuffer mHead;
  private CBuffer mTail;
  /**
   * Page limit, set from bufSize/ARRAY_SIZE. mActualCacheCount counts the pages allocated so far.
   */
  private int mMaxCacheCount = 0;
  private int mActualCacheCount = 0;
  /**
   * Offset of the file pointer within mBuf. It may equal or exceed mActBufSize while seeking or
   * appending.
   */
  private int mCurPos = -1;

  private static Random sRand = new Random();
  // test
  private static long sTotal1 = 0;
  /**
   * Accumulated milliseconds for this class and for RandomAccessFile in the self-test.
   */
  private static long sTotal2 = 0;


  /** Length of the entire file. */
  private long mFileLength = 0;

  private FileChannel mFChannel;

  /*========================================
   * Construction
   *========================================*/
  public BBRandomAccessFile(String filePath, String mode, int bufSize) throws IOException
  {    
      RandomAccessFile raf = null;
      try {
          raf = new RandomAccessFile(filePath, mode);
          mFChannel = raf.getChannel();
          // For example, a bufSize of 128*1024 allows 64 pages, and any bufSize under 2048 still
          // allows one.
          mMaxCacheCount = Math.max(1, bufSize / ARRAY_SIZE); // at least one page
          mCacheBuffers = new HashMap<Integer, CBuffer>((int)(mMaxCacheCount*1.5));

          mBuf = null;
          mTail = null;
          mHead = null;

          mFileLength = mFChannel.size();
          // Loads the first page so that mBuf is non-null. getFilePointer, seek, read_ and write_
          // dereference it without checking.
          loadBuffer(mFChannel.position());

          // Clearing raf marks success, so the finally block leaves the file open. It only closes
          // the file and channel when a step after opening threw.
          raf = null;

      } finally {
          if (raf != null) {
              try {
                  raf.close();
              } catch (Exception ex1) { }
              raf = null;

              try {
                  mFChannel.close();
              } catch (Exception ex1) { }
              mFChannel = null;
          }
      }
  }

  /**
   * Same setup as the String constructor, opening from a File.
   */
  public BBRandomAccessFile(File file, String mode, int bufSize) throws IOException
  {
      RandomAccessFile raf = null;
      try {
          raf = new RandomAccessFile(file, mode);
          mFChannel = raf.getChannel();
          mMaxCacheCount = Math.max(1, bufSize / ARRAY_SIZE); // at least one page
          mCacheBuffers = new HashMap<Integer, CBuffer>((int)(mMaxCacheCount*1.5));

          mBuf = null;
          mTail = null;
          mHead = null;

          mFileLength = mFChannel.size();
          loadBuffer(mFChannel.position());

          raf = null;

      } finally {
          if (raf != null) {
              try {
                  raf.close();
              } catch (Exception ex1) { }
              raf = null;

              try {
                  mFChannel.close();
              } catch (Exception ex1) { }
              mFChannel = null;
          }
      }
  }

  /*========================================
   * Instance methods
   *========================================*/
  private int loadBuffer(long pos) throws IOException
  {
    // pos is a long but the page index is narrowed to int.
    int cacheKey = (int)(pos >>> ARRAY_SIZE_SHIFT_LEFT);
    int cacheOff = (int)(pos & ARRAY_SIZE_MASK);

    // When the page is already active, only the offset changes and there is no I/O.
    if ((mBuf == null) || (mBuf.mCacheKey != cacheKey))
    {
        CBuffer cbuf = mCacheBuffers.get(cacheKey);
        if (cbuf == null)
        {
            if (mActualCacheCount < mMaxCacheCount)
            {
                // Cache not yet full: a new page is allocated, read, linked as head and counted.
                cbuf = new CBuffer(ARRAY_SIZE);
                readFromStorage(cbuf, pos);
                addToHead(cbuf);
                mCacheBuffers.put(cacheKey, cbuf);
                mActualCacheCount ++;
            } else {
                // evict the least recently used buffer and reuse it
                writeToStorage(mTail);
                mCacheBuffers.remove(Integer.valueOf(mTail.mCacheKey));
                cbuf = mTail;
                readFromStorage(cbuf, pos);
                mCacheBuffers.put(cacheKey, cbuf);
                moveToHead(cbuf);
            }
        }
        
        mBuf = cbuf;
    } // else hit

    mCurPos = cacheOff;
    // Returns the valid byte count of the now-active page, or -1 when it lies past the end of the
    // file.
    return (mBuf.mActBufSize);
  } // loadBuffer


  
  //
  // be careful: pos is long integer!
  //
  private void readFromStorage(CBuffer cbuf, long pos)
    throws IOException
  {
    int cacheKey = (int)(pos >>> ARRAY_SIZE_SHIFT_LEFT);

    long cachePos = (((long)cacheKey) << ARRAY_SIZE_SHIFT_LEFT);
    CBuffer result = cbuf;
    
    // A page past the end is not read and gets size -1, so read_ reports end of file there.
    if (mFileLength > cachePos)
    {
        mFChannel.position(cachePos);
        // clear resets position and limit, so the read fills from byte 0 up to 2048 bytes. Near
        // the end fewer are read: a 5000-byte file gives page 2 a size of 904.
        result.mData.clear();

        result.mActBufSize = mFChannel.read(result.mData);

        if ((mFileLength - cachePos) < result.mActBufSize)
        {
            // error
            System.err.println(
                "mFileLength - cachePos < result.mActBufSize: " + 
                (mFileLength-cachePos) + " " + result.mActBufSize);
        }
    } else {
        // cache boundary case.
        result.mActBufSize = -1;
    }

    result.mCacheKey = cacheKey;
    result.mStartPos = cachePos;
    result.mIsUpdated = false;
    mCurPos = (int)(pos-cachePos); // shouldn't be bigger than ARRAY_SIZE

    return;
  }

  
  /**
   * Writes only dirty pages, starting at the page's file position.
   */
  private void writeToStorage(CBuffer cbuf)
    throws IOException
  {
      if (cbuf.mIsUpdated)
      {
          mFChannel.position(cbuf.mStartPos);

          cbuf.mData.rewind();

          // The limit keeps stale bytes past the valid length from reaching the file. For example,
          // a last page with 904 valid bytes writes only 904.
          if (cbuf.mActBufSize < ARRAY_SIZE) {
              cbuf.mData.limit(cbuf.mActBufSize);
          }

          int cnt = mFChannel.write(cbuf.mData);

          if (cnt != cbuf.mActBufSize)
          {
              System.err.println("writeToStorage: error found.");
          }

          // clear restores the limit to capacity. Absolute get and put calls beyond the old limit
          // would otherwise throw IndexOutOfBoundsException.
          cbuf.mData.clear();

          cbuf.mIsUpdated = false;
      }

      return;
  }


  
  /**
   * Reads a byte/char from the active buffer at the next available position.
   * @return Returns the character read
   */
  private final int read_()
   throws IOException
  {
      if (mBuf.mActBufSize == -1) {
          return (-1);
      }

      // At the end of the valid bytes, the page after them is loaded. For a full page that is the
      // next page. For a short last page, pos falls inside the same page, loadBuffer returns the
      // same size, and the test below reports end of file.
      if (mCurPos >= mBuf.mActBufSize)
      {
          long pos = (mBuf.mStartPos+mBuf.mActBufSize);
          int size = loadBuffer(pos);
          if (size == -1 || mCurPos >= size) {
              return -1;
          }
      }

      // Masked so bytes come back as 0 to 255, leaving -1 free to mean end of file.
      int ret = (mBuf.mData.get(mCurPos) & 0xff);
      mCurPos ++;

      return (ret);
  }


  public int read() throws IOException {
      return read_();
  }


  /**
   * Read up to <code>len</code> bytes into <code>b</code> starting at
   * <code>off</code>. Returns number of bytes read, 0 at <code>eof</code>.
   */
  public int read(byte[] b, int off, int len)
    throws IOException
  {
    // Stops at the first end of file and returns the count read. At end of file this is 0, not -1.
    // A len of 0 also returns 0.
    int readSize = 0;
    int ch = -1;

    for(int i=off; i < (off + len); i++)
    {
        ch = read_();

        if (ch == -1) {
            break;
        }
        
        b[i] = (byte) ch;
        readSize ++;
    }

    return (readSize);
  }

  /**
   * Read up to <code>b.length</code> bytes into <code>b</code>. Returns number
   * of bytes read, 0 at <code>eof</code>.
   */
  public int read(byte[] b) throws IOException {
    // Fills from index 0 to b.length with the same end-of-file rule as the three-argument read.
    int size = b.length;
    int readSize = 0;
    int ch = -1;

    for(int i=0; i < size; i++)
    {
        ch = read_();

        if (ch == -1) {
            break;
        }

        b[i] = (byte) ch;
        readSize ++;
    }

    return (readSize);
  }


  /**
   * Skips <code>n</code> bytes and returns the number of bytes skipped.
   */
  public int skipBytes(int n) throws IOException {
    // The count is measured from the pointer before and after seek, and a negative n moves
    // backward.
    long pos = getFilePointer();
    seek(pos + n);
    return (int) (getFilePointer() - pos);
  }

  
    
  private final void write_(int b)
    throws IOException
  {
      // The check uses capacity, not the valid size, so writing can grow the current page up to
      // 2048 bytes before moving on.
      if (mCurPos >= mBuf.mData.capacity())
      {
          long pos = (mBuf.mStartPos + mBuf.mData.capacity());
          loadBuffer(pos);
      }
      
      mBuf.mData.put( mCurPos, (byte)b );
      mCurPos ++;
      // Writing past the valid bytes extends the page and the file. For example, writing at offset
      // 904 of page 2 with 904 valid bytes makes the size 905 and the length 4096+905=5001.
      if (mCurPos > mBuf.mActBufSize) {
          mBuf.mActBufSize = mCurPos;
          mFileLength = mBuf.mStartPos + mCurPos;
      }
      mBuf.mIsUpdated = true;
  }

  /**
   * Writes the low byte of an int to the file.
   */
  public void write(int b) throws IOException {
      // write_ stores only the low 8 bits through its byte cast.
      write_(b);
  }

  /**
   * Writes bytes from <code>b</code> starting at 0 to the end of <code>b</code>.
   */
  public void write(byte[] b) throws IOException {
    int size = b.length;
    for(int i=0; i < size; i++) {
        write_(b[i]);
    }
  }
  /**
   * Writes bytes from <code>b</code> starting at <code>off</code> up to <code>len</code>.
   */
  public void write(byte[] b, int off, int len) throws IOException {
      for (int i=off; i<(off+len); i++) {
          write_(b[i]);
      }
  }

  
  /**
   * Retrieves the current position of the file pointer.
   */
  public long getFilePointer()
  {
      // Absolute position is the page start plus the offset. It needs an open file, because mBuf
      // is null after close.
      return (mBuf.mStartPos + mCurPos);
  }


  /**
   * Sets the current position of the file pointer.
   */
  public void seek(long pos) throws IOException
  {
      long curAbsPos = (mBuf.mStartPos + mCurPos);
      
      if (pos == curAbsPos)
          return;
      
      // let's see if it's in the current buffer.
      int idx = (int)(pos - mBuf.mStartPos);

      // A target within the active page's 2048 bytes only moves the offset, even past its valid
      // bytes. For example, with mStartPos 4096, seeking 5000 sets offset 904, while seeking 7000
      // loads page 3 at offset 856.
      if ((idx >= 0) && (idx < mBuf.mData.capacity()))
      {
          mCurPos = idx;
      } else {
          // load another buffer
          loadBuffer(pos);
      }
      
      return;
  }


  /**
   * Retrieves the length of this file in bytes.
   */
  public long length()
  {
      // Includes growth from writes made since opening, not yet necessarily written to the file.
      return (mFileLength);
  }


  /**
   * Not implemented; only logs a message.
   * @param newLength
   * @throws IOException
   */
  public void setLength(long newLength)
    throws IOException
  {  
      // no implementation
      Logger.log("Not implemented method - RandomAccessFile.setLength()",
          Logger.ERROR);
      return;
  }


  /**
   * Reads a signed 16-bit number.
   */
  public final short readShort() throws IOException
  {
      int ch1 = read();
      int ch2 = read();
      // An end of file gives -1 from either read, and OR-ing the two keeps that sign bit set.
      if ((ch1 | ch2) < 0) {
          throw new EOFException();
      }
      
      // Big-endian. For example, 0x12 and 0x34 give 0x1234, and 0xFF and 0xFE give -2 once cast to
      // short.
      return ((short)((ch1 << 8) + (ch2 << 0)));
  }
    

  /**
   * Reads a Unicode character. 16-bit (char)
   */
  public final char readChar() throws IOException
  {
      int ch1 = read();
      int ch2 = read();
      if ((ch1 | ch2) < 0) {
          throw new EOFException();
      }
      
      // Same big-endian pairing as readShort, but the char result is unsigned.
      return ((char)((ch1 << 8) + (ch2 << 0)));
  }


  /**
   * Writes a short to the file
   */
  public final void writeShort(int v)
     throws IOException
  {
      // High byte first, so 0x1234 writes 0x12 and then 0x34.
      write((v >>> 8) & 0xFF);
      write((v >>> 0) & 0xFF);
  }

  /**
   * Writes a char (16-bit value written out MSB first) to the file
   */
  public final void writeChar(int v)
    throws IOException
  {
      write((v >>> 8) & 0xFF);
      write((v >>> 0) & 0xFF);
  }


    
  /**
   * Flush and close the file and dispose any table entries that are left.
   */
  public void close() throws IOException
  {
      long t1 = System.currentTimeMillis();

      // mHead is only null after an earlier close, because the constructors always load a page. A
      // second close therefore does nothing, which test1's finally block relies on.
      if (mHead == null) {
          return;
      }

      // Flushing must come before the channel closes so that dirty pages still reach the file. The
      // object must not be used after close, because mBuf becomes null.
      flush();
      mBuf = null;
      mTail = null;
      mHead = null;
      mCacheBuffers.clear();  // call before close()
      mFChannel.close();

      Logger.log("BBRandomAccessFile.close(), time: " + 
          String.valueOf(System.currentTimeMillis()-t1) + " msec.",
          Logger.PROCEDURE);

      return;
  }

    
  /** for diagnostics */
  protected void printStats()
  {
      DecimalFormat numFormat = new DecimalFormat("#,##0.00");

      System.out.println("BBRandomAccessFile: HastableSize: " + 
          mCacheBuffers.size());

      return;
  }


  /**
   * Flush commits any edits in the cached buffers to the file. It does not
   * close the file handle.
   */
  public void flush() throws IOException
  {
      // mBuf is also in the list, so it may be visited twice. The second call does nothing because
      // the dirty flag is already cleared.
      writeToStorage(mBuf);
      
      CBuffer buf = mTail;
      while (buf != null)
      {
          writeToStorage(buf);
          // Walks from the least to the most recently added page through mUp.
          buf = buf.mUp;
      }

      return;
  } // flush


  /**
   * Set the maximum cache (in pages (2K bytes) each.
   * @param sz  The size to set the cache to (the max # of pages).
   */
  public void setMaxCacsheSize(int sz) {
    // The value is a count of 2048-byte pages, and loadBuffer checks it only on a miss. Lowering
    // it below the current count allocates no new pages but frees none of the cached ones.
    mMaxCacheCount = sz;
  }

    
  void addToHead(CBuffer datum)
  {
      // The new node becomes mHead. In an empty list it is also mTail.
      if (mHead != null)
      {
          mHead.mUp = datum;
          datum.mDown = mHead;
          mHead = datum;
      } else {
          mTail = datum;
          mHead = datum;
          datum.mUp = null;
          datum.mDown = null;
      }
  }

    
  void moveToHead(CBuffer datum)
  {
      if (mHead == datum)
          return;
      // Unlinks the node first. A tail node hands the tail to its mUp neighbour, and a middle node
      // joins its two neighbours. The head case already returned, so the list has at least two
      // nodes here.
      if (mTail == datum)
      {
          mTail = datum.mUp;
          mTail.mDown = null;
      } else {
          CBuffer myUp = datum.mUp;
          CBuffer myDown = datum.mDown;
          myUp.mDown = myDown;
          myDown.mUp = myUp;
      }
      mHead.mUp = datum;
      datum.mUp = null;
      datum.mDown = mHead;
      mHead = datum;
  }

  /*========================================
   * Testing methods
   *========================================*/

  /*------------------------------------------------------------
   *                      compareFiles
   *------------------------------------------------------------*/
  private static boolean compareFiles(File f1, File f2)
    throws Exception
  {
      BufferedInputStream bis1 = new BufferedInputStream(
          new FileInputStream(f1));
      BufferedInputStream bis2 = new BufferedInputStream(
          new FileInputStream(f2));
      int ch1 = bis1.read();
      int ch2 = bis2.read();
      int count = 1;

      // Stops at the first differing byte or when both streams end together. count is the 1-based
      // position of the difference, and a length mismatch shows up as one side returning -1.
      while ((ch1 == ch2) && (ch1 != -1)) {
          ch1 = bis1.read();
          ch2 = bis2.read();
          count ++;
      }

      bis1.close();
      bis2.close();

      if (ch1 != ch2)
      {
          System.out.println( "Files are different at localtion=" + count );
          return false;
      } else {
          return true;
      }
  }
  /*------------------------------------------------------------
   *                         genInt
   *------------------------------------------------------------*/
  /** generate a random integer between 0 and N */
  private static int genInt(int n)
  {
      // Rounding u*n yields 0 to n inclusive, with each endpoint half as likely as the values
      // between. genInt(3) returns 0 to 3.
      int v = (int)Math.round(sRand.nextDouble()*n);
      if (v > n) {
          v = n;
      }
      return v;
  }  
  /*------------------------------------------------------------
   *                         genLong
   *------------------------------------------------------------*/
  /** generate a random long integer between 0 and N */
  private static long genLong(long n)
  {
      long v = Math.round(sRand.nextDouble()*n);
      if (v > n) {
          v = n;
      }
      return v;
  }

  private static void fillRandom(byte[] buf, int lng)
  {
      for(int i=0; i<lng; i++) {
          // genInt(256) can return 256, which the byte cast turns into 0.
          buf[i] = (byte)genInt(256);
      }
  }
  
  /*------------------------------------------------------------
   *                       compareBuff
   *------------------------------------------------------------*/
  private static boolean compareBuff(byte[] buf1, byte[] buf2, int lng)
  {
      for (int i=0; i<lng; i++)
      {
          if (buf1[i] != buf2[i]) {
              return false;
          }
      }
      return true;
  }
  
  /*------------------------------------------------------------
   *                       processCommand
   *------------------------------------------------------------*/
  private static boolean processCommand(byte[] buf1, byte[] buf2, int c,
    BBRandomAccessFile mbraf1, RandomAccessFile raf2)
    throws Exception
  {
      // True when genInt(3) is 2, which happens for about a third of draws. Command 1 then reads
      // at the current pointer and command 3 writes there.
      boolean useCurrentPos = (genInt(3) == 2);
      int MINPOS = (buf1.length / 4);
      // With the 1228-byte test buffers, MINPOS is 307 and lng ranges from 307 to 1228.
      int lng = MINPOS + genInt(buf1.length - MINPOS);
      long fileLength = mbraf1.length();
      if (raf2.length() != fileLength)
      {
          System.out.println("file lengths are not the same");
          return false;  
      }

      switch (c)
      {
      // Commands 0 and 2 append the same random bytes at the current end of both files.
      case 0: // append
      case 2: // append
          long pos;
          long tt;
          fillRandom(buf1, lng);
          tt = System.currentTimeMillis();
          mbraf1.seek( fileLength );
          mbraf1.write(buf1, 0, lng);
          sTotal1 += (System.currentTimeMillis() - tt);

          tt = System.currentTimeMillis();
          raf2.seek( fileLength );
          raf2.write(buf1, 0, lng);
          sTotal2 += (System.currentTimeMillis() - tt);
          break;
          
      case 1: // read
      case 5: // read
          if (c == 5)
          {
              // read from the end
              pos = fileLength - lng;
              if (pos < 0) {
                  pos = 0;
              }
          } else if (useCurrentPos)
          {
              pos = mbraf1.getFilePointer();
              if (pos != raf2.getFilePointer())
              {
                  System.out.println("File pointer1=" + mbraf1.getFilePointer() +
                      " != pointer2=" + raf2.getFilePointer() + ".");
                  return false;
              }
              if (pos >= fileLength)
              {
                  pos = genLong(fileLength);
              }
          } else {
              pos = genLong(fileLength);
          }

          // now fix length
          if (lng > (fileLength - pos)) {
              lng = (int)(fileLength - pos);
          }

          tt = System.currentTimeMillis();
          mbraf1.seek( pos );
          int c1 = mbraf1.read(buf1, 0, lng);
          sTotal1 += (System.currentTimeMillis() - tt);

          tt = System.currentTimeMillis();
          raf2.seek( pos );
          int c2 = raf2.read(buf2, 0, lng);
          sTotal2 += (System.currentTimeMillis() - tt);

          if (c1 != c2)
          {
              System.out.println("Read c1 " + c1 + " != c2 " + c2 + 
                  ", pos=" + pos + ", lng=" + lng);
              return false;
          }

          if (!compareBuff(buf1, buf2, c1))
          {
              System.out.println("buf1 different to buf2 at pos=" + pos +
                  ", lng=" + lng);
              return false;
          }
          break;
          
      // Command 3 overwrites at a random position, or at the current pointer, and may run past the
      // end and grow both files.
      case 3: // random write
          pos = genLong(fileLength);
          fillRandom(buf1, lng);

          tt = System.currentTimeMillis();
          if (!useCurrentPos) {
              mbraf1.seek( pos );
          }
          mbraf1.write(buf1, 0, lng);
          sTotal1 += (System.currentTimeMillis() - tt);

          tt = System.currentTimeMillis();
          if (!useCurrentPos) {
              raf2.seek( pos );
          }
          raf2.write(buf1, 0, lng);
          sTotal2 += (System.currentTimeMillis() - tt);
          break;
      }

      return true;
  }
  /*------------------------------------------------------------
   *                            test1
   *------------------------------------------------------------*/
  private static void test1(File f1, File f2)
  {
      BBRandomAccessFile mbraf = null;
      RandomAccessFile raf = null;
      
      try
      {
          // 128*1024 bytes allows 64 cached pages, so long runs force evictions and write-backs.
          mbraf = new BBRandomAccessFile(f1,"rw", 128*1024);
          raf = new RandomAccessFile(f2,"rw");

          byte[] buf1 = new byte[1228];
          byte[] buf2 = new byte[1228];

          long t1 = System.currentTimeMillis();
          // Starts with a read from the end (command 5). The loop then draws commands 0 to 3 and
          // stops at the first mismatch.
          if (processCommand(buf1, buf2, 5, mbraf, raf)) {
              for (int i=0; i<100000; i++)
              {
                  int c = genInt(3);
                  if (!processCommand(buf1, buf2, c, mbraf, raf)) {
                      break;
                  }

                  // Prints progress about every 10 seconds.
                  if (System.currentTimeMillis()-t1 > 10000)
                  {
                      System.out.println("Processing i = " + i +
                          ", file length = " + mbraf.length());

                      t1 = System.currentTimeMillis();
                  }
              }
          }

          
          mbraf.printStats();

          long tt = System.currentTimeMillis();
          // Close is timed because it flushes every dirty page. It runs before the length and
          // content checks, so those see the flushed file.
          mbraf.close();
          mbraf = null;
          sTotal1 += (System.currentTimeMillis() - tt);

          tt = System.currentTimeMillis();
          raf.close();
          raf = null;
          sTotal2 += (System.currentTimeMillis() - tt);

          System.out.println("Timing: sTotal1 =" + sTotal1 + ", sTotal2 =" + sTotal2);

          if (f1.length() != f2.length())
          {
              System.out.println("File lengths are different: " +
                  f1.length() + " vs " + f2.length());
              return;
          }

          if (!compareFiles(f1, f2))
          {
              System.out.println("File contents are different.");
          } else {
              System.out.println("File contents are the same.");
          }
      } catch (Exception ex)
      {
          ex.printStackTrace();
      } finally
      {
          // Reached with open files only when an exception skipped the normal closes.
          if (mbraf != null)
          {
              try {
                  mbraf.close();
              } catch (Exception e) { }
          }
          if (raf != null)
          {
              try {
                  raf.close();
              } catch (Exception e) { }
          }
      }

      return;
  }
    
  /*------------------------------------------------------------
   *                            main
   *------------------------------------------------------------*/
  /**
   * this is a self contained test system for all these functions
   */
  public static void main(String[] args)
  {
      File f1 = new File("C:\\devuser\\cases\\scalable\\tmp\\mbraf.dat");
      File f2 = new File("C:\\devuser\\cases\\scalable\\tmp\\raf.dat");

      long t0 = System.currentTimeMillis();

      // Both files are deleted before the first run, so it starts from empty files. The second run
      // reopens the files left by the first, so it reads and rewrites existing data.
      f1.delete();
      f2.delete();
      test1(f1, f2);

      test1(f1, f2);

      System.out.print("Completed in " + 
          String.valueOf(System.currentTimeMillis()-t0) + ".");
  }

} // class
