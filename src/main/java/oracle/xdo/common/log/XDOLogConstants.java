package oracle.xdo.common.log;

/**
 * The logging levels, from the most verbose to the most severe.
 */
public interface XDOLogConstants
{
  public static final int OFF        = 0;
  public static final int STATEMENT  = 1;
  public static final int PROCEDURE  = 2;
  public static final int EVENT      = 3;
  public static final int EXCEPTION  = 4;
  public static final int ERROR      = 5;
  public static final int UNEXPECTED = 6;
}
