package oracle.xdo.template.pdf.object;

import java.util.Hashtable;

import oracle.xdo.template.pdf.scalable.PDFObject;

/**
 * A widget annotation without the entries of its form field. Made from a
 * terminal field merged with its widget, its /Parent is that field.
 */
public class FPAnnot extends PDFObject
{
  /** entries that belong to the form field */
  static final String[] FIELD_KEYS = {"/FT", "/T", "/TU", "/TM", "/Ff", "/V", "/DV", "/Kids",
    "/DA", "/Q", "/DS", "/RV", "/Opt", "/MaxLen", "/TI", "/I"};

  public FPAnnot(String pObjText)
  {
    super(pObjText);
    Hashtable dict = getDictionary();
    boolean isField = dict.get("/T") != null;
    for (int i = 0; i < FIELD_KEYS.length; i++)
      dict.remove(FIELD_KEYS[i]);
    if (isField)
      setParent(pObjText.substring(0, pObjText.indexOf("obj")).trim() + " R");
  }

  /**
   * Returns the value text of an entry, or null.
   */
  public Object get(String pKey)
  {
    return getDictionary().get(pKey);
  }

  public void setParent(String pRef)
  {
    getDictionary().put("/Parent", pRef);
  }
}
