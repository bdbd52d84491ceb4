package oracle.xdo.generator.pdf;

import java.util.Properties;

/**
 * Stores typed setting values as strings in a Properties object.
 */
public class PropsUtil
{
  private PropsUtil()
  {
  }

  public static void putBoolean(Properties props, String key, boolean val)
  {
    props.setProperty(key, String.valueOf(val));
  }

  /** A null value is not stored. */
  public static void putString(Properties props, String key, String val)
  {
    if (val != null)
    {
      props.setProperty(key, val);
    }
  }

  public static void putInt(Properties props, String key, int val)
  {
    props.setProperty(key, String.valueOf(val));
  }

  public static void putFloat(Properties props, String key, float val)
  {
    props.setProperty(key, String.valueOf(val));
  }
}
