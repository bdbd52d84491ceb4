package oracle.xdo.common.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class XDOVector implements Cloneable, Serializable {
  private static final long serialVersionUID = -1L;
  /**
   * The Object[] array containing the elements of the vector.
   */
  private Object [] mData;
  
  /**
   * The number of objects in the vector.  This value must range
   * between zero and mData.length.
   */
  private int mCount;




  /**
   * Constructs an empty vector.
   */
  public XDOVector()  {
    this(10);
  }

  /**
   * Constructs an empty vector with the specified initial capacity.
   * @param     initialCapacity     the initial capacity of the vector.
   */
  public XDOVector(int initialCapacity) {
    if (initialCapacity <= 0) {
      initialCapacity = 10;
    }
    this.mData = new Object [initialCapacity];
    this.mCount = 0;
  }

  
  /**
   * Copies the array elements into a specified array.
   */
  public void copyInto(Object anArray[]) {
    System.arraycopy(mData, 0, anArray, 0, mCount);
  }
  
  /**
   * Trims the vector to size.
   */
  public void trimToSize() {
    int oldCapacity = mData.length;
    if (mCount < oldCapacity) {
      Object oldData[] = mData;
      mData = new Object [mCount];
      System.arraycopy(oldData, 0, mData, 0, mCount);
    }
  }
  
  /**
   * Increases the capacity of the vector, if necessary, to ensure that it
   * can hold the requested number of elements.
   */
  private void ensureCapacityHelper(int minCapacity) {
    int oldCapacity = mData.length;
    if (minCapacity > oldCapacity) {
      Object oldData[] = mData;
      int newCapacity = (oldCapacity * 2);
      if (newCapacity < minCapacity) {
        newCapacity = minCapacity; 
      }
      mData = new Object [newCapacity];
      System.arraycopy(oldData, 0, mData, 0, mCount);
    }
  }

  /**
   * Sets the size of this vector.  If the new size is larger than
   * the current capacity, new elements are added to the end of the vector
   * with a null value.  If the new size is smaller than the current size,
   * all elements at index newSize and greater are discarded.
   */
  public void setSize(int newSize) {
    if (newSize > mCount) {
	ensureCapacityHelper(newSize);
    } else {
      for (int i = newSize; i < mCount; i++) {
	mData[i] = null;
      }
    }
    mCount = newSize;
  }

  /**
   * Returns the current capacity of this vector object.
   */
  public int capacity() {
    return mData.length;
  }
  
  /**
   * Returns the number of objects in this vector.
   */
  public int size() {
    return mCount;
  }

  /**
   * Tests if this vector has no objects.
   */
  public boolean isEmpty() {
    return mCount == 0;
  }

  /**
   * Returns an enumeration of the objects in this vector.
   */
  public Enumeration elements() {
    return new Enumeration () {
      int count = 0;

      public boolean hasMoreElements() {
        return count < mCount;
      }

      public Object nextElement() {
        if (count < mCount) {
          return mData[count++];
        }
        throw new NoSuchElementException("Vector Enumeration");
      }
    };
  }

  /**
   * Tests if the given object is in this vector.
   */
  public boolean contains(Object o) {
    return indexOf(o, 0) >= 0;
  }

  /**
   * Searches for the first occurence of the given argument, testing
   * for equality using the <code>equals</code> method.
   */
  public int indexOf(Object o) {
    return indexOf(o, 0);
  }

  /**
   * Returns the index of the last occurrence of the specified object in
   * this vector.
   */
  public int lastIndexOf(Object o) {
    return lastIndexOf(o, mCount-1);
  }

  /**
   * Searches backwards for the specified object, starting from the
   * specified index, and returns an index to it.
   */
  public int lastIndexOf(Object o, int index) {
    if (index >= mCount)
      throw new IndexOutOfBoundsException(index + " >= " + mCount);

    if (o == null) {
      for (int i = index; i >= 0; i--)
        if (mData[i] == null)
          return i;
    } else {
      for (int i = index; i >= 0; i--)
        if (o.equals(mData[i]))
          return i;
    }
    return -1;
  }

  /**
   * Returns the component at the specified index.
   */
  public Object elementAt(int idx) {
    if (idx >= mCount) {
      throw new ArrayIndexOutOfBoundsException(idx + " >= " + mCount);
    }

    return mData[idx];
  }

  /**
   *  Returns the first component of this vector.
   */
  public Object firstElement() {
    if (mCount == 0) {
      throw new NoSuchElementException();
    }
    return mData[0];
  }

  /**
   * Returns the last component of the vector.
   */
  public Object lastElement() {
    if (mCount == 0) {
      throw new NoSuchElementException();
    }
    return mData[mCount - 1];
  }

  /**
   * Sets the component at the specified index of this vector to be the
   * specified object.
   */
  public void setElementAt(Object obj, int index) {
    if (index >= mCount) {
      throw new ArrayIndexOutOfBoundsException(index + " >= " + mCount);
    }
    mData[index] = obj;
  }

  /**
   * Deletes the component at the specified index.
   */
  public void removeElementAt(int index) {
    if (index >= mCount) {
      throw new ArrayIndexOutOfBoundsException(index + " >= " + mCount);
    }
    else if (index < 0) {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    int j = mCount - index - 1;
    if (j > 0) {
      System.arraycopy(mData, index + 1, mData, index, j);
    }
    mCount--;
    mData[mCount] = null;;
  }

  /**
   * Inserts the specified object as a component in this vector at the
   * specified index.
   */
  public void insertElementAt(Object obj, int index) {
    if (index > mCount) {
      throw new ArrayIndexOutOfBoundsException(index + " > " + mCount);
    }
    ensureCapacityHelper(mCount + 1);
    System.arraycopy(mData, index, mData, index + 1, mCount - index);
    mData[index] = obj;
    mCount++;
  }

  /**
   * Adds the specified component to the end of this vector,
   * increasing its size by one.
   */
  public void addElement(Object obj) {
    ensureCapacityHelper(mCount + 1);
    mData[mCount++] = obj;
  }

  /**
   * Searches for the first occurence of the given argument, beginning
   * the search at index, and testing for equality using the equals method.
   */
  public int indexOf(Object o, int index) {
    if (o == null) {
      for (int i = index ; i < mCount ; i++)
        if (mData[i] == null)
          return i;
    } else {
      for (int i = index ; i < mCount ; i++)
        if (o.equals(mData[i]))
          return i;
    }
    return -1;
  }

  /**
   * Removes the first (lowest-indexed) occurrence of the argument
   * from this vector. If the object is found in this vector, each
   * component in the vector with an index greater or equal to the
   * object's index is shifted downward to have an index one smaller
   * than the value it had previously.
   */
  public boolean removeElement(Object obj) {
    int i = indexOf(obj, 0);
    if (i >= 0) {
      removeElementAt(i);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Removes all components from this vector and sets its size to zero.
   */
  public void removeAllElements() {
    for (int i = 0; i < mCount; i++) {
      mData[i] = null;
    }
    mCount = 0;
  }

  /**
   * Returns a clone of this vector.
   */
  public Object clone() {
    try { 
      XDOVector v = (XDOVector)super.clone();
      v.mData = new Object [mData.length];
      System.arraycopy(mData, 0, v.mData, 0, mCount);
      return v;
    } catch (CloneNotSupportedException e) { 
      // this shouldn't happen, since we are Cloneable
      throw new InternalError();
    }
  }

  /**
   * Returns an array containing all of the elements in this vector
   * in the correct order.
   */
  public Object [] toArray(Object a[]) {
    if (a == null || a.length < mCount) {
      a = new Object [mCount];
    }
    System.arraycopy(mData, 0, a, 0, mCount);
    if (a.length > mCount) {
      for (int i = mCount; i < a.length; i++) {
        a[i] = null;
      }
    }
    return a;
  }

  /**
   * Compacts this vector by packing up all nulls, and adjusts
   * the size of the vector.
   */
  public void compactAllNulls() {
    int nullIndex = -1;

    for (int i = 0; i < mCount; i++) {
      if (mData[i] == null) {
        if (nullIndex < 0) {
          nullIndex = i;
        }
      } else {
        if (nullIndex >= 0) {
          mData[nullIndex] = mData[i];
          mData[i] = null;
          nullIndex++;
          while (mData[nullIndex] != null && nullIndex < i) {
            nullIndex++;
          }
        }
      }
    }
    if (nullIndex >= 0) {
      mCount = nullIndex;
    }
  }
}
