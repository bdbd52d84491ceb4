package oracle.xdo.template.pdf.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;

/**
 * Helpers for PDF forms, templates and merged documents.
 */
public class FPUtil
{
  private static final String DUMMY_ROOT = "dummy";

  private static final String FONT_SUBSTITUTE = "font-substitute.";

  private static final String[] ENCRYPTION_PROPERTIES = {"pdf-security", "pdf-open-password",
    "pdf-permissions-password", "pdf-permissions", "pdf-encryption-level", "pdf-no-printing",
    "pdf-no-changing-the-document", "pdf-no-cceda", "pdf-no-accff", "pdf-enable-accessibility",
    "pdf-enable-copying", "pdf-changes-allowed", "pdf-printing-allowed"};

  private FPUtil() {}

  /**
   * Returns a font resource name that no object of the document uses.
   */
  public static String getAvailableFontName(PDFParser pParser)
  {
    for (int i = 1; ; i++)
    {
      String name = "FP" + i;
      boolean used = false;
      Enumeration objects = pParser.getObjectStorage().elements();
      while (!used && objects.hasMoreElements())
        used = ((String)objects.nextElement()).indexOf("/" + name) != -1;
      if (!used)
        return name;
    }
  }

  /**
   * Gives the font controller the substitutes "font-substitute.&lt;font name&gt;" =
   * &lt;TrueType file&gt; of the properties.
   * @param pSubProps the properties, or null
   * @return the object numbers of the document's pages, in page order
   */
  public static Vector mapFontFromConfig(Properties pSubProps, FontController pFontController,
                                         PDFParser pParser)
  {
    if (pSubProps != null)
    {
      Enumeration names = pSubProps.keys();
      while (names.hasMoreElements())
      {
        String name = (String)names.nextElement();
        if (name.startsWith(FONT_SUBSTITUTE))
          pFontController.setFontSubstitute(name.substring(FONT_SUBSTITUTE.length()), pSubProps.getProperty(name));
      }
    }
    return FormUtil.getPageKeys(pParser.getRootKey(), pParser.getPDFObjectDictionary());
  }

  /**
   * Brings the watermarks drawn into the document's table, where the
   * subsets of the TrueType fonts of the controller are embedded.
   */
  public static void embedSubsetTTF(PDFObjectDictionary pDict, FontController pFontController)
    throws IOException, FatalException
  {
    pDict.getParser().getContentsUtil().endDocument();
  }

  /**
   * True for the names of the PDF security properties.
   */
  public static boolean isEncryptionProperty(String pName)
  {
    for (int i = 0; i < ENCRYPTION_PROPERTIES.length; i++)
    {
      if (ENCRYPTION_PROPERTIES[i].equals(pName))
        return true;
    }
    return false;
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

  /**
   * PDF date string of the calendar's time, e.g. "D:20240131235959+09'00'"
   * ("Z" for UTC).
   */
  public static String toPDFDate(Calendar cal)
  {
    int offset = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000;
    String date = String.format("D:%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", cal);
    if (offset == 0)
    {
      return date + "Z";
    }
    return date + String.format("%c%02d'%02d'", offset > 0 ? '+' : '-',
                                Math.abs(offset) / 60, Math.abs(offset) % 60);
  }
}
