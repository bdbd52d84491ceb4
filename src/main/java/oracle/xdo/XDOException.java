/*
 * Checked exception built from a message or a wrapped cause; XDOIOException extends it.
 */
package oracle.xdo;

/**
 * The library's checked exception.
 */
public class XDOException extends Exception
{
  public XDOException(String pMsg)
  {
    super(pMsg);
  }

  public XDOException(Throwable pCause)
  {
    super(pCause);
  }
}
