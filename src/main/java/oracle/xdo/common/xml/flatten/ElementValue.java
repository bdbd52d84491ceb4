package oracle.xdo.common.xml.flatten;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The data of one occurrence of a container element (an ElementModel with
 * children): the values of its leaf children and the links to its parent, to
 * the next occurrence of the same model and to the first occurrence of each
 * branch child.
 *
 * In the binary data file each occurrence is a record of fixed size that
 * follows the 2-byte modelID: parent position, next position, the first
 * position of each branch child (all long; -1 for none), then one slot per
 * leaf child: an int length (-1 for no value) and room for as many chars as
 * the longest value the model has seen. Positions point just past the
 * modelID. The fixed size lets a record be rewritten in place.
 */
public class ElementValue
{
  /** Value of models that hold no data of their own */
  public static final ElementValue NULL = new ElementValue(null);

  private ElementModel mModel;
  private int[] mSlotChars;
  private int mSize;

  private long mPosition = -1;
  private long mPrevPos = -1;
  private long mParentPos = -1;
  private long mNextPos = -1;
  private long[] mChildFirstPos;
  private String[] mValues;
  private boolean mHasData = false;

  public ElementValue(ElementModel model)
  {
    mModel = model;
    ElementModel[] leafs = model == null ? null : model.getLeafChildren();
    ElementModel[] branches = model == null ? null : model.getBranchChildren();
    int leafCount = leafs == null ? 0 : leafs.length;
    mSlotChars = new int[leafCount];
    mValues = new String[leafCount];
    mChildFirstPos = new long[branches == null ? 0 : branches.length];
    Arrays.fill(mChildFirstPos, -1);
    mSize = 16 + 8 * mChildFirstPos.length;
    for (int i = 0; i < leafCount; i++)
    {
      mSlotChars[i] = leafs[i].getMaxValueLng();
      mSize += 4 + 2 * mSlotChars[i];
    }
  }

  public void setValue(int leafIdx, String value)
  {
    mValues[leafIdx] = value;
  }

  public ElementValue makeCopy()
  {
    ElementValue copy = new ElementValue(mModel);
    copy.copyFrom(this);
    return copy;
  }

  public void copyFrom(ElementValue from)
  {
    mPosition = from.mPosition;
    mParentPos = from.mParentPos;
    mNextPos = from.mNextPos;
    mHasData = from.mHasData;
    System.arraycopy(from.mChildFirstPos, 0, mChildFirstPos, 0, mChildFirstPos.length);
    System.arraycopy(from.mValues, 0, mValues, 0, mValues.length);
  }

  /**
   * Reads the record at the current file position, which lies past the
   * modelID, and leaves the file at the next record.
   */
  public void loadFromFile(RandomAccessFile raf) throws IOException
  {
    mPosition = raf.getFilePointer();
    byte[] rec = new byte[mSize];
    raf.readFully(rec);
    ByteBuffer buf = ByteBuffer.wrap(rec);
    mParentPos = buf.getLong();
    mNextPos = buf.getLong();
    for (int i = 0; i < mChildFirstPos.length; i++)
    {
      mChildFirstPos[i] = buf.getLong();
    }
    for (int i = 0; i < mValues.length; i++)
    {
      int start = buf.position();
      int len = buf.getInt();
      if (len < 0)
      {
        mValues[i] = null;
      }
      else
      {
        char[] chars = new char[len];
        buf.asCharBuffer().get(chars);
        mValues[i] = new String(chars);
      }
      buf.position(start + 4 + 2 * mSlotChars[i]);
    }
    mHasData = true;
  }

  /**
   * @return position of the record, -1 if it is not written yet
   */
  public long getPosition()
  {
    return mPosition;
  }

  public void setHasData()
  {
    mHasData = true;
  }

  public boolean hasData()
  {
    return mHasData;
  }

  /**
   * Clears the data for the next occurrence. The position of the record
   * written last is kept so that the next one can be linked to it.
   */
  public void reset()
  {
    if (mPosition >= 0)
    {
      mPrevPos = mPosition;
    }
    mPosition = -1;
    mParentPos = -1;
    mNextPos = -1;
    Arrays.fill(mChildFirstPos, -1);
    Arrays.fill(mValues, null);
    mHasData = false;
  }

  public boolean isUnwritten()
  {
    return mPosition < 0;
  }

  public void setParentPos(long pos)
  {
    mParentPos = pos;
  }

  public long getParentPos()
  {
    return mParentPos;
  }

  /**
   * Writes the record: an unwritten one at appendPos, where its modelID has
   * just been written, and linked from the previous record of its model;
   * otherwise in place.
   * @param reset whether to clear the data afterwards
   * @return the file position after the record
   */
  public long writeToFile(RandomAccessFile raf, long appendPos, boolean reset) throws IOException
  {
    if (mPosition < 0)
    {
      mPosition = appendPos;
      if (mPrevPos >= 0)
      {
        raf.seek(mPrevPos + 8);
        raf.writeLong(mPosition);
      }
    }
    ByteBuffer buf = ByteBuffer.allocate(mSize);
    buf.putLong(mParentPos);
    buf.putLong(mNextPos);
    for (int i = 0; i < mChildFirstPos.length; i++)
    {
      buf.putLong(mChildFirstPos[i]);
    }
    for (int i = 0; i < mValues.length; i++)
    {
      int start = buf.position();
      String value = mValues[i];
      if (value != null && value.length() > mSlotChars[i])
      {
        throw new IOException("Value of '" + mModel.getLeafChildren()[i].getXPath() +
                              "' is longer than " + mSlotChars[i] + " chars");
      }
      buf.putInt(value == null ? -1 : value.length());
      if (value != null)
      {
        buf.asCharBuffer().put(value);
      }
      buf.position(start + 4 + 2 * mSlotChars[i]);
    }
    raf.seek(mPosition);
    raf.write(buf.array());
    long end = raf.getFilePointer();
    if (reset)
    {
      reset();
    }
    return end;
  }

  /**
   * Records the position of the first occurrence of a branch child within
   * this occurrence; later ones are reached through the child's next links.
   */
  public void setChildFirstPos(int branchIdx, long pos)
  {
    if (mChildFirstPos[branchIdx] < 0)
    {
      mChildFirstPos[branchIdx] = pos;
    }
  }

  public long getChildFirstPos(int branchIdx)
  {
    return mChildFirstPos[branchIdx];
  }

  /**
   * @return position of the next record of this model, -1 for none
   */
  public long getNextPos()
  {
    return mNextPos;
  }

  /**
   * Copies the leaf values into their data columns.
   */
  public void fetchColumnValues(String[] values)
  {
    for (int i = 0; i < mValues.length; i++)
    {
      setColumn(values, i, mValues[i]);
    }
  }

  /**
   * Empties the data columns of the leaf values.
   */
  public void clearColumnValues(String[] values)
  {
    for (int i = 0; i < mValues.length; i++)
    {
      setColumn(values, i, null);
    }
  }

  private void setColumn(String[] values, int leafIdx, String value)
  {
    int col = mModel.getLeafChildren()[leafIdx].getColumnIdx();
    if (col >= 0 && col < values.length)
    {
      values[col] = value;
    }
  }

  public String toString()
  {
    return (mModel == null ? "NULL" : mModel.getXPath()) + " pos=" + mPosition +
           " parent=" + mParentPos + " next=" + mNextPos +
           " children=" + Arrays.toString(mChildFirstPos) +
           " values=" + Arrays.toString(mValues);
  }
}
