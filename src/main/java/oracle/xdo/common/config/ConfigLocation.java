package oracle.xdo.common.config;

import java.io.File;

/**
 * Finds the configuration files. Each is looked for in the directory named by
 * the system property <code>xdo.config.dir</code>, then in
 * <code>${java.home}/lib</code>.
 */
public class ConfigLocation
{
  /** The core configuration file. */
  public static final int CORE_CONFIG  = 0;
  /** The debug configuration file. */
  public static final int DEBUG_CONFIG = 2;

  private static final String[] FILE_NAMES = {"xdo.cfg", null, "xdodebug.cfg"};

  private ConfigLocation() {}

  /**
   * Returns the absolute path of a configuration file.
   *
   * @param pType CORE_CONFIG or DEBUG_CONFIG
   * @return the path, or null when the file does not exist
   */
  public static String getPath(int pType)
  {
    if (pType < 0 || pType >= FILE_NAMES.length || FILE_NAMES[pType] == null) return null;
    String[] dirs = {System.getProperty("xdo.config.dir"),
                     System.getProperty("java.home") + File.separator + "lib"};
    for (int i = 0; i < dirs.length; i++)
    {
      if (dirs[i] == null) continue;
      File f = new File(dirs[i], FILE_NAMES[pType]);
      if (f.isFile()) return f.getAbsolutePath();
    }
    return null;
  }
}
