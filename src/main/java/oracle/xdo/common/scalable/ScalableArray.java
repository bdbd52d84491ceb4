package oracle.xdo.common.scalable;

import java.util.Arrays;

/**
 * A growable array of values of one data type, appended to and read by position.
 * The values are kept in memory.
 */
public class ScalableArray
{
  /**
   * Type of the values held.
   */
  public enum DataType
  {
    DT_INT
  }

  private int[] mValues = new int[16];
  private int   mSize = 0;

  /**
   * @param context   context of the document the array belongs to
   * @param type      type of the values
   * @param cacheSize number of values the caller expects to keep at hand
   */
  public ScalableArray(ScalableContext context, DataType type, int cacheSize)
  {
  }

  public void addValueAsInt(int value)
  {
    if (mSize == mValues.length)
      mValues = Arrays.copyOf(mValues, mSize * 2);
    mValues[mSize++] = value;
  }

  public int getValueAsInt(int pos)
  {
    if (pos < 0 || pos >= mSize)
      throw new ArrayIndexOutOfBoundsException("ScalableArray position " + pos + ", size " + mSize);
    return mValues[pos];
  }

  public int size()
  {
    return mSize;
  }

  public void close()
  {
    mValues = new int[0];
    mSize = 0;
  }
}
