package oracle.xdo.template.pdf.util;

import java.io.StringReader;

import oracle.xdo.common.log.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;

/**
 * Helpers for PDF forms and templates.
 */
public class FPUtil
{
  private static final String DUMMY_ROOT = "dummy";

  private FPUtil()
  {
  }

  /**
   * Returns an empty DTD. Set on a parser, it stands for the documents' own
   * DTDs, which the parser then does not read.
   * @return the DTD, or null if it could not be made
   */
  public static DTD getDummyDTD()
  {
    try
    {
      DOMParser parser = new DOMParser();
      parser.parseDTD(new StringReader("<!ELEMENT " + DUMMY_ROOT + " EMPTY>"), DUMMY_ROOT);
      return parser.getDoctype();
    }
    catch (Exception e)
    {
      Logger.log(e);
      return null;
    }
  }
}
