package oracle.xdo.generator.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * A zip file writer that also writes text, in UTF-8, to the current entry.
 */
public class ZIPWriter extends ZipOutputStream
{
  public ZIPWriter(String path) throws IOException
  {
    super(new FileOutputStream(path));
  }

  public void print(String s) throws IOException
  {
    write(s.getBytes("UTF-8"));
  }

  public void println(String s) throws IOException
  {
    print(s + "\n");
  }
}
