/*
 * Stand-in for the application framework's logging interface
 * (oracle.apps.fnd.common.Log), which is not available here. It holds the
 * level constants and the methods that LogImpl implements.
 */
package oracle.apps.fnd.common;

public interface Log
{
  public static final int OFF        = 0;
  public static final int STATEMENT  = 1;
  public static final int PROCEDURE  = 2;
  public static final int EVENT      = 3;
  public static final int EXCEPTION  = 4;
  public static final int ERROR      = 5;
  public static final int UNEXPECTED = 6;

  public void write(Object pThis, String pString, int pLevel);

  public void write(String pString, int pLevel);

  public void writeEncoded(Object pThis, String pString, int pLevel);

  public void write(Object pThis, Throwable pError, int pLevel);

  public void write(Object pThis, Message pMessage, int pLevel);

  public boolean test(Object pThis, int pLevel);

  public boolean isEnabled(int pLevel);
}
