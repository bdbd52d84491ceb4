package oracle.xdo.template.pdf.util;

import java.util.Vector;

/**
 * A table of fields: the field names and their values, kept in two parallel
 * vectors in the order the fields were added.
 */
public class XDOTable
{
  private Vector mKeys = new Vector();
  private Vector mValues = new Vector();

  public XDOTable()
  {
  }

  /**
   * @return true if a field of that name has been added
   */
  public boolean containsKey(String name)
  {
    return mKeys.contains(name);
  }

  /**
   * Adds a field with its value at the end of the table.
   */
  public void addFieldInfo(String name, String value)
  {
    mKeys.addElement(name);
    mValues.addElement(value);
  }

  /**
   * @return the field names; the vector itself, not a copy
   */
  public Vector getKeys()
  {
    return mKeys;
  }

  /**
   * @return the field values, at the indexes of their names; the vector
   *         itself, not a copy
   */
  public Vector getValues()
  {
    return mValues;
  }
}
