package oracle.xdo.common.io;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Reads the data of a {@link Cache} from its temporary file.
 */
public class CacheInputStream extends FileInputStream
{
  public CacheInputStream(Cache cache) throws FileNotFoundException
  {
    super(cache.file);
  }
}
