package oracle.xdo.common.xml.flatten;

import oracle.xdo.common.log.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler for parsing XML data: warnings and errors are logged, a fatal
 * error ends the parse.
 */
public class SaxErrorHandler implements ErrorHandler
{
  public SaxErrorHandler()
  {
  }

  public void warning(SAXParseException e)
  {
    Logger.log(this, describe(e), Logger.EVENT);
  }

  public void error(SAXParseException e)
  {
    Logger.log(this, describe(e), Logger.EXCEPTION);
  }

  public void fatalError(SAXParseException e) throws SAXException
  {
    Logger.log(this, describe(e), Logger.ERROR);
    throw e;
  }

  private static String describe(SAXParseException e)
  {
    return "Line " + e.getLineNumber() + " column " + e.getColumnNumber() + ": " + e.getMessage();
  }
}
