package oracle.xdo.template.pdf.object;

import java.util.Hashtable;

import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.util.FormUtil;

/**
 * A page tree node (/Type /Pages).
 */
public class Pages extends PDFObject
{
  private Pages(String pObjText)
  {
    super(pObjText);
  }

  public static Pages createInstance(String pObjText)
  {
    return new Pages(pObjText);
  }

  /**
   * Adds a page tree node to /Kids and its page count to /Count.
   * @param pRef reference "N G R" of the kid
   * @param pKidPagesText object text of the kid
   */
  public void addKid(String pRef, String pKidPagesText)
  {
    Hashtable dict = getDictionary();
    dict.put("/Kids", FormUtil.addRefToArray((String)dict.get("/Kids"), pRef));
    String kidCount = (String)new PDFObject(pKidPagesText).getDictionary().get("/Count");
    dict.put("/Count", Integer.toString(Integer.parseInt((String)dict.get("/Count"))
                                        + Integer.parseInt(kidCount)));
  }

  public void setParent(String pRef)
  {
    getDictionary().put("/Parent", pRef);
  }
}
