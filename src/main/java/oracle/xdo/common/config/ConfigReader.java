package oracle.xdo.common.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the core configuration file (see ConfigLocation), a Java properties
 * file of name=value lines.
 */
public class ConfigReader
{
  private ConfigReader() {}

  /**
   * @param pPath the file
   * @param pLocale the caller's locale; the file's properties hold for every locale
   */
  public static Properties read(String pPath, String pLocale) throws IOException
  {
    Properties props = new Properties();
    try (InputStream in = new FileInputStream(pPath))
    {
      props.load(in);
    }
    return props;
  }
}
