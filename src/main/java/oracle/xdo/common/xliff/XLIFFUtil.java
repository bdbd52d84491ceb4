package oracle.xdo.common.xliff;

import java.util.ArrayList;

import oracle.xml.parser.v2.XMLDocument;

/**
 * Base of the classes that extract the translatable texts of one kind of
 * document as translation units and apply a translated XLIFF back to it.
 */
public abstract class XLIFFUtil extends CommonXLIFFUtil
{
  /**
   * Extract the translatable texts of a document.
   *
   * @param doc the document
   * @return translation unit array
   */
  public abstract ArrayList<TransUnit> extractTransUnits(XMLDocument doc);

  /**
   * Apply the translations of an XLIFF document to a document.
   *
   * @param doc the document
   * @param xliff the translated XLIFF
   * @return the translated document
   */
  public abstract XMLDocument applyXLIFF(XMLDocument doc, XMLDocument xliff);

  /**
   * Add a unit for a text; an empty text has nothing to translate and is skipped.
   *
   * @param id the id of the unit
   * @param text the text to translate
   * @param units the list the unit is added to
   */
  protected void addTransUnit(String id, String text, ArrayList<TransUnit> units)
  {
    if (text != null && text.length() > 0)
      units.add(new TransUnit(id, text));
  }
}
