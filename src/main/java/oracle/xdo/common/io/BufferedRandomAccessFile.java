/*
 * Buffers RandomAccessFile reads and writes through one byte window, which covers the file bytes
 * from mBufStart to mBufStart+mBufLen. Reads refill the window from the file at the current
 * position. Writes go into the window and mark it dirty. flushBuffer writes the window back before
 * it moves elsewhere, on setLength and on close. getFilePointer and length count the window, so
 * bytes not yet flushed already look written to callers.
 */
package oracle.xdo.common.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile that reads and writes through a buffer of a given size.
 * The buffer holds the bytes at mBufStart; writes stay in it until it is
 * moved, flushed or closed.
 */
public class BufferedRandomAccessFile extends RandomAccessFile implements RandomAccessFileOrMemory
{
  private final byte[] mBuf;
  private long mBufStart = 0;   // file position of mBuf[0]
  private int mBufLen = 0;      // valid bytes in mBuf
  private int mBufPos = 0;      // current position in mBuf
  private boolean mDirty = false;

  public BufferedRandomAccessFile(File file, String mode, int bufSize) throws IOException
  {
    super(file, mode);
    // Math.max keeps the window at least one byte long, so read and write still make progress when
    // bufSize is 0 or negative.
    mBuf = new byte[Math.max(bufSize, 1)];
  }

  public BufferedRandomAccessFile(String name, String mode, int bufSize) throws IOException
  {
    this(new File(name), mode, bufSize);
  }

  private void flushBuffer() throws IOException
  {
    if (mDirty)
    {
      super.seek(mBufStart);
      super.write(mBuf, 0, mBufLen);
      mDirty = false;
    }
  }

  /** Moves the buffer to the current position, empty. */
  private void moveBuffer() throws IOException
  {
    flushBuffer();
    // The window restarts at the current position: a start of 100 with mBufPos 8 moves it to 108,
    // holding nothing.
    mBufStart += mBufPos;
    mBufPos = 0;
    mBufLen = 0;
  }

  private boolean fillBuffer() throws IOException
  {
    moveBuffer();
    super.seek(mBufStart);
    int n = super.read(mBuf, 0, mBuf.length);
    mBufLen = Math.max(n, 0);
    return mBufLen > 0;
  }

  public int read() throws IOException
  {
    if (mBufPos >= mBufLen && !fillBuffer()) return -1;
    return mBuf[mBufPos++] & 0xff;
  }

  public int read(byte[] b) throws IOException
  {
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    int total = 0;
    while (total < len)
    {
      if (mBufPos >= mBufLen && !fillBuffer()) break;
      int n = Math.min(len - total, mBufLen - mBufPos);
      System.arraycopy(mBuf, mBufPos, b, off + total, n);
      mBufPos += n;
      total += n;
    }
    // Returns -1 only when nothing was copied because the file ended; a zero-length request
    // returns 0.
    return (total == 0 && len > 0) ? -1 : total;
  }

  public void write(int b) throws IOException
  {
    // A full window is flushed and moved forward, so the byte lands at the next file position.
    if (mBufPos >= mBuf.length) moveBuffer();
    mBuf[mBufPos++] = (byte)b;
    // mBufLen grows only when writing past the valid end; overwriting earlier bytes keeps it.
    mBufLen = Math.max(mBufLen, mBufPos);
    mDirty = true;
  }

  public void write(byte[] b) throws IOException
  {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    while (len > 0)
    {
      if (mBufPos >= mBuf.length) moveBuffer();
      int n = Math.min(len, mBuf.length - mBufPos);
      System.arraycopy(b, off, mBuf, mBufPos, n);
      mBufPos += n;
      mBufLen = Math.max(mBufLen, mBufPos);
      mDirty = true;
      off += n;
      len -= n;
    }
  }

  public void seek(long pos) throws IOException
  {
    // A position inside the window, its end included, only moves mBufPos with no file I/O: with
    // start 100 and length 50, seek(150) stays in the window.
    if (pos >= mBufStart && pos <= mBufStart + mBufLen)
    {
      mBufPos = (int)(pos - mBufStart);
    }
    else
    {
      flushBuffer();
      mBufStart = pos;
      mBufPos = 0;
      mBufLen = 0;
    }
  }

  public long getFilePointer() throws IOException
  {
    return mBufStart + mBufPos;
  }

  public int skipBytes(int n) throws IOException
  {
    if (n <= 0) return 0;
    long pos = getFilePointer();
    // The skip is clamped to length(), which counts buffered bytes not yet flushed.
    long newPos = Math.min(pos + n, length());
    seek(newPos);
    return (int)(newPos - pos);
  }

  public long length() throws IOException
  {
    return Math.max(super.length(), mBufStart + mBufLen);
  }

  public void setLength(long newLength) throws IOException
  {
    long pos = getFilePointer();
    flushBuffer();
    super.setLength(newLength);
    // A position past the new length is clamped to that length.
    mBufStart = Math.min(pos, newLength);
    mBufPos = 0;
    mBufLen = 0;
  }

  public void close() throws IOException
  {
    flushBuffer();
    super.close();
  }
}
