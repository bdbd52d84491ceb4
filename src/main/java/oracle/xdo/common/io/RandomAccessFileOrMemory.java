/*
 * Declares the read, write, seek, length and close calls of java.io.RandomAccessFile.
 * BufferedRandomAccessFile inherits or overrides each of them, so it can be passed wherever random
 * access to bytes is needed.
 */
package oracle.xdo.common.io;

import java.io.IOException;

/**
 * Random access to bytes held in a file or in memory.
 */
public interface RandomAccessFileOrMemory
{
  public int read() throws IOException;

  public int read(byte[] b) throws IOException;

  public int read(byte[] b, int off, int len) throws IOException;

  public void seek(long pos) throws IOException;

  public long getFilePointer() throws IOException;

  public int skipBytes(int n) throws IOException;

  public long length() throws IOException;

  public void close() throws IOException;

  public void write(int b) throws IOException;

  public void write(byte[] b) throws IOException;

  public void write(byte[] b, int off, int len) throws IOException;

  public void setLength(long newLength) throws IOException;
}
