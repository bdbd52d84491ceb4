package oracle.xdo.excel.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File copy helpers.
 */
public class FileCopy
{
  /**
   * Copy a stream into a file, replacing its content.
   */
  public static void copy(InputStream in, File file) throws IOException
  {
    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
