package oracle.xdo.common.scalable;

import oracle.xdo.common.log.Logger;

/**
 * Small helpers shared by the scalable document and its XPath engine.
 */
public final class Utils
{
  private Utils() {}

  /**
   * Returns the class name of an object without its package.
   * @param obj object to name
   */
  public static String getBaseClassName(Object obj)
  {
    return obj.getClass().getSimpleName();
  }

  /**
   * Logs the Java heap figures, in MB, after the given label.
   * @param label text put in front of the figures
   */
  public static void printMemory(String label)
  {
    Runtime rt = Runtime.getRuntime();
    long mb = 1024L * 1024L;
    Logger.log(label + " Memory: max=" + rt.maxMemory()/mb + "MB, total=" + rt.totalMemory()/mb
               + "MB, free=" + rt.freeMemory()/mb + "MB, used=" + (rt.totalMemory() - rt.freeMemory())/mb + "MB.",
               Logger.EVENT);
  }
}
