/*
 * Builds a Resources dictionary object from three maps of names to object references, which
 * callers fill with addFont, addXObject and addExtGState before output writes them.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * PDF Resources dictionary: the fonts, XObjects and graphics states that
 * content streams name.
 */
public class PDFResources extends PDFObject
{
  /**
   * TreeMaps keep the entries sorted by name as strings, so the output order is stable and "F10"
   * comes before "F2". A name added twice keeps its last object.
   */
  private Map mFonts = new TreeMap();
  private Map mXObjects = new TreeMap();
  private Map mExtGStates = new TreeMap();

  public PDFResources(int objNo, int genNo)
  {
    mObjNo = objNo;
    mGenNo = genNo;
  }

  /** @param name resource name without "/", e.g. "F1" */
  public void addFont(String name, PDFObject font)
  {
    // Only the ID string is kept. Its trailing space lets printDict append "R" to form a reference
    // such as "5 0 R".
    mFonts.put(name, font.getIDString());
  }

  public void addXObject(String name, PDFObject xobject)
  {
    mXObjects.put(name, xobject.getIDString());
  }

  public void addExtGState(String name, PDFObject gs)
  {
    mExtGStates.put(name, gs.getIDString());
  }

  private void printDict(String key, Map entries)
  {
    // An empty map leaves its key out of the dictionary altogether.
    if (entries.isEmpty())
    {
      return;
    }
    print(key + " <<");
    for (Iterator i = entries.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry e = (Map.Entry)i.next();
      print(" /" + e.getKey() + " " + e.getValue() + "R");
    }
    printL(" >>");
  }

  public long output(OutputStream out) throws IOException
  {
    printL(getIDString() + "obj");
    printL("<<");
    printL("/ProcSet [/PDF /Text /ImageB /ImageC /ImageI]");
    printDict("/Font", mFonts);
    printDict("/XObject", mXObjects);
    printDict("/ExtGState", mExtGStates);
    printL(">>");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
