/*
 * Orders element models by ascending unique ID, so child arrays can be sorted and binary-searched.
 */
package oracle.xdo.common.xml.flatten;

import java.util.Comparator;

class ElementModelIDComparator implements Comparator<ElementModel>
{
  public int compare(ElementModel o1, ElementModel o2)
  {
    // Example: IDs 3 and 7 give -4, placing the first model before the second.
    return o1.mUniqueID-o2.mUniqueID;
  }
}
