package oracle.xdo.template.pdf.exception;

import oracle.xdo.XDOException;

/**
 * Thrown when a PDF document cannot be read.
 */
public class FatalException extends XDOException
{
  public FatalException(String pMsg)
  {
    super(pMsg);
  }
}
