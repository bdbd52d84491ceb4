package oracle.xdo.common.scalable;

import java.io.File;
import java.io.IOException;

import oracle.xdo.common.io.BufferedRandomAccessFile;

/**
 * The RandomAccessFile that scalable documents are saved to and loaded from: reads and writes
 * go through a buffer of the given size.
 */
public class MBRandomAccessFile extends BufferedRandomAccessFile
{
  public MBRandomAccessFile(File file, String mode, int bufSize) throws IOException
  {
    super(file, mode, bufSize);
  }
}
