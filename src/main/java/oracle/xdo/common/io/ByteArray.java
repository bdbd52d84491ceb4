package oracle.xdo.common.io;

import java.io.IOException;

import oracle.xdo.common.log.Logger;

/**
 * ByteArray class supports RandomAccessFileOrMemory to a byte array.
 */
public class ByteArray implements RandomAccessFileOrMemory
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/io/ByteArray.java,v 1.4 2007/08/08 21:45:56 devuser Exp $";

  private byte[] mBuf = null;
  private int    mCurPos = -1; // Current position

  /**
   * Constructor
   * @param  buf  byte array
   */
  public ByteArray(byte[] buf)
  {
    this.mBuf = buf;
    this.mCurPos = 0;
  }

  /**
   * Reads a byte of data from this file.
   * @return the next byte of data, or -1 if the end of the file is reached. 
   */
  public int read() throws IOException
  {
    if( mCurPos < mBuf.length )
    {
      return mBuf[mCurPos++] & 0xff;
    }
    else
      return -1;
  }

  /**
   * Reads up to byte.length bytes of data from this file into an array of bytes.
   * @return the total number of bytes read into the buffer, or 0 if the end of
   *         the file has been reached.
   */
  public int read(byte[] b) throws IOException
  {
    int size = b.length;
    int i, tmp, tor;
    tor = 0;
    for( i=0; i<size; ++i )
    {
      tmp = read();
      if( tmp == -1 )
        break;
      else
      {
        b[i] = (byte)tmp;
        ++tor;
      }
    }
    return tor;
  }

  /**
   * Reads up to len  bytes of data from this file into an array of bytes.
   * @return the total number of bytes read into the buffer, or 0 if the end of
   *         the file has been reached.
   */
  public int read(byte[] b, int off, int len) throws IOException
  {
    int i, tmp, tor;
    tor = 0;
    for( i=0; i<len; ++i )
    {
      tmp = read();
      if( tmp == -1 )
        break;
      else
      {
        b[off+i] = (byte)tmp;
        ++tor;
      }
    }
    return tor;
  }

  /**
   * Sets the file-pointer offset, measured from the beginning of this file.
   */
  public void seek(long pos) throws IOException
  {
    int iPos = (int)pos;
    if( iPos >= mBuf.length )
      mCurPos = mBuf.length;
    else
      mCurPos = iPos;
  }

  /**
   * Returns the current offset in this file.
   */
  public long getFilePointer()
  {
    return mCurPos;
  }

  /**
   * Skip n bytes of input. Returns the number of bytes actually skipped.
   * Skipping beyond the end stops at the end of the buffer.
   */
  public int skipBytes(int n) throws IOException
  {
    long positionBefore = getFilePointer();
    seek(positionBefore+n);
    return (int) (getFilePointer() - positionBefore);
  }

  /**
   * @return the length of this file, measured in bytes.
   */
  public long length() throws IOException
  {
    return mBuf.length;
  }

  /**
   * Releases the underlying byte array.
   */
  public void close() throws IOException
  {
    mBuf = null;
  }

  /**
   * Not implemented yet.
   */
  public void write(int b) throws IOException
  {
    Logger.log("Not yet implemented method - ByteArray.write()", Logger.ERROR);
  }

  /**
   * Not implemented yet.
   */
  public void write(byte[] b) throws IOException
  {
    Logger.log("Not yet implemented method - ByteArray.write()", Logger.ERROR);
  }

  /**
   * Not implemented yet.
   */
  public void write(byte[] b, int off, int len) throws IOException
  {
    Logger.log("Not yet implemented method - ByteArray.write()", Logger.ERROR);
  }

  /**
   * Not implemented yet.
   */
  public void setLength(long newLength) throws IOException
  {
    Logger.log("Not yet implemented method - ByteArray.write()", Logger.ERROR);
  }
}
