package oracle.xdo.common.util;

import oracle.xdo.common.log.Logger;

/**
 * Parses numbers of configuration values.
 */
public class FormatUtil
{
  private FormatUtil() {}

  /**
   * @return the value as an int, or pDefault when it is missing or bad
   */
  public static int parseInt(Object pCaller, String pKey, String pValue, int pDefault)
  {
    try
    {
      return Integer.parseInt(pValue.trim());
    }
    catch (Exception e)
    {
      Logger.log(pCaller, "Invalid integer value '" + pValue + "' for " + pKey + ", using " + pDefault, Logger.EXCEPTION);
      return pDefault;
    }
  }

  /**
   * @return the value as a float, or pDefault when it is missing or bad
   */
  public static float parseFloat(Object pCaller, String pKey, String pValue, float pDefault)
  {
    try
    {
      return Float.parseFloat(pValue.trim());
    }
    catch (Exception e)
    {
      Logger.log(pCaller, "Invalid number value '" + pValue + "' for " + pKey + ", using " + pDefault, Logger.EXCEPTION);
      return pDefault;
    }
  }
}
