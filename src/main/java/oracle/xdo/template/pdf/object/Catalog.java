package oracle.xdo.template.pdf.object;

import oracle.xdo.template.pdf.scalable.PDFObject;

/**
 * The document catalog object.
 */
public class Catalog extends PDFObject
{
  private Catalog(String pObjText)
  {
    super(pObjText);
  }

  public static Catalog createInstance(String pObjText)
  {
    return new Catalog(pObjText);
  }

  /**
   * Returns the reference "N G R" of the root page tree node.
   */
  public String getPages()
  {
    return (String)getDictionary().get("/Pages");
  }
}
