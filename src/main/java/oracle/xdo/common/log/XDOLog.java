/*
 * Contract for the logging back end: set a level and a module, then write plain text or a message
 * id with parameters at a level.
 */
package oracle.xdo.common.log;

/**
 * The logging back end behind {@link Logger}.
 */
public interface XDOLog
{
  public void setLevel(int pLevel);

  public int getCurrentLevel();

  public void setModule(String pModule);

  /**
   * pThis names the object the message comes from.
   */
  public void write(Object pThis, String pString, int pLevel);

  public void write(String pString, int pLevel);

  public void write(String pMsgID, int pLevel, Object[] pParams);

  public boolean isEnabled(int pLevel);
}
