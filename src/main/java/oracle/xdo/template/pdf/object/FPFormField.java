package oracle.xdo.template.pdf.object;

import java.util.Hashtable;

import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.util.FormUtil;

/**
 * A form field without the entries of its widget annotation: a terminal
 * field merged with its widget becomes a field whose widgets are kids.
 */
public class FPFormField extends PDFObject
{
  /** entries that belong to the widget annotation */
  static final String[] WIDGET_KEYS = {"/Type", "/Subtype", "/Rect", "/P", "/AP", "/AS", "/MK",
    "/F", "/Border", "/BS", "/H", "/StructParent", "/NM", "/M", "/C", "/Contents", "/OC", "/A"};

  /**
   * @param pObjText object text of a field
   * @throws IllegalArgumentException if the object is not a field (no /T)
   */
  public FPFormField(String pObjText)
  {
    super(pObjText);
    Hashtable dict = getDictionary();
    if (dict == null || dict.get("/T") == null)
      throw new IllegalArgumentException("Not a form field: " + pObjText);
    for (int i = 0; i < WIDGET_KEYS.length; i++)
      dict.remove(WIDGET_KEYS[i]);
  }

  /**
   * Adds a kid reference "N G R" to /Kids.
   */
  public void addKid(String pRef)
  {
    String kids = (String)getDictionary().get("/Kids");
    getDictionary().put("/Kids", (kids == null) ? "[" + pRef + "]" : FormUtil.addRefToArray(kids, pRef));
  }
}
