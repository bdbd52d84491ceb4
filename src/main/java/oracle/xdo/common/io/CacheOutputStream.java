package oracle.xdo.common.io;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Writes the data of a {@link Cache} to its temporary file, replacing what
 * it held.
 */
public class CacheOutputStream extends FileOutputStream
{
  public CacheOutputStream(Cache cache) throws FileNotFoundException
  {
    super(cache.file);
  }
}
