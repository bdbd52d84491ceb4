/*
 * Unchecked exception built from a message or a wrapped cause, so callers need not declare it.
 */
package oracle.xdo;

/**
 * The library's unchecked exception.
 */
public class XDORuntimeException extends RuntimeException
{
  public XDORuntimeException(String pMsg)
  {
    super(pMsg);
  }

  public XDORuntimeException(Throwable pCause)
  {
    super(pCause);
  }
}
