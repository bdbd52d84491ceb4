package oracle.xdo;

/**
 * A checked exception for failed reads and writes.
 */
public class XDOIOException extends XDOException
{
  public XDOIOException(String pMsg)
  {
    super(pMsg);
  }

  public XDOIOException(Throwable pCause)
  {
    super(pCause);
  }
}
