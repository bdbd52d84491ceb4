package oracle.xdo.common.util;

import java.io.Serializable;
import java.util.Enumeration;

import oracle.xdo.common.log.Logger;

/**
 * Memory efficient implementation of a hashmap.
 *
 * */

public class HashTable implements Cloneable, Serializable {
  private static final long serialVersionUID = -5571308315959644568L;
  /**
   *  Internal class representing one entry in the hash table. This class
   *  is macro expansion of a java hash table list. It saves one hash table
   *  object. 
   **/
  static class Entry implements Cloneable, Serializable {
    private Object mObjVal;
    private Object mKey;
    private int mHash;
    private Entry mNext;
    
    public Entry(Object key, Object obj) {
      mObjVal = obj;
      mKey = key;
      mHash = mKey.hashCode();
    }
    
    public String toString() {
      StringBuffer sb = new StringBuffer(100);
      sb.append(mKey).append("=>").append(mObjVal);
      return sb.toString();
    }

    public Object clone() {
      try {
      Entry newobj = (Entry)super.clone();
      if (mNext != null)
        newobj.mNext = (Entry)mNext.clone();
      return newobj;
      } catch (Exception e) {
        Logger.log(e, Logger.EXCEPTION);
        return null;
      }
    }
  
  }


/**
 * HashEnum returns the set of keys or values of the specified hash table
 * */
static final private int ENUM_KEY = 0;
static final private int ENUM_VAL = 1;
static private class HashEnum implements Enumeration {
  Entry[] mEntries;
  int     mIndex = -1;
  Entry   mNext;
  int     mType;
  public HashEnum(Entry[] entries, int type) {
    mType = type;
    mEntries = entries;
    nextElement();
  }
  public Object nextElement() {
    Object result = mNext;
    if (mNext != null) mNext = mNext.mNext;
    if (mNext == null) {
      mIndex++;
      for (; mIndex < mEntries.length; mIndex++)
        if (mEntries[mIndex] != null) {
          mNext = mEntries[mIndex];
          break;
        }
    }
    if (result != null) {
      if (mType == ENUM_KEY) return ((HashTable.Entry)result).mKey;
      else return ((HashTable.Entry)result).mObjVal;
    }
    return null;
  }
  public boolean hasMoreElements() {
    return (mNext != null);
  }  
}
  /*
  * Basic HashTable which handles object to object maps.
  */


  private static final double LOAD_FACTOR = .7;
  private Entry[]  mEntries;
  private int      mCount;
  private int      mMaxCount;

  /** Constructs a hash table with the default size of 23
   **/
  public HashTable() {
    this(23);
  }  

  /**
   * Creates a hash table with the given initial number of buckets
   * @param initialCapacity - initial number of buckets; the table grows as needed.
   */
  public HashTable(int initialCapacity) {
    mEntries = new Entry[initialCapacity];
    mCount   = 0;
    mMaxCount = (int) (initialCapacity * LOAD_FACTOR);
    if (mMaxCount < 3) mMaxCount = 3;
  }
  
/**
 * Gets the value associated with the specified key
 * @param key - the key to map for the value
 * @return the value associated with the key or null if not found
 *
 */
  public Object get(Object key) {
    Entry[] entries = mEntries;
    int hash = key.hashCode();
    int index = (hash & 0x7fffffff) % entries.length;
    for (Entry entry = entries[index]; entry != null; entry = entry.mNext)
      if ((hash == entry.mHash) && 
          ((entry.mKey == key) || (entry.mKey.equals(key)))) 
         return entry.mObjVal;
    return null;     
  }
  
/**
 * Remove the mapping associated with the key
 * @param key - the key of the value to be removed
 * @return associated value or null
 */
  public Object remove(Object key) {
    Entry[] entries = mEntries;
    int hash = key.hashCode();
    int index = (hash & 0x7fffffff) % entries.length;
    Entry entry, oldEntry = entries[index];
    Object oldValue = null;
    if (oldEntry == null) return null;
    if ((hash == oldEntry.mHash) &&
        ((oldEntry.mKey == key) || (oldEntry.mKey.equals(key)))) {
      oldValue = oldEntry.mObjVal;
      entries[index] = entries[index].mNext;
      mCount--;
    } else {
      for (entry = oldEntry.mNext; entry != null; entry = entry.mNext)
        if ((hash == entry.mHash) && 
            ((entry.mKey == key) || (entry.mKey.equals(key)))) {
          oldEntry.mNext = entry.mNext;
          oldValue = entry.mObjVal;
          mCount--;
          break;
        }
        else
          oldEntry = entry;
    }
    return oldValue;
  }

  /**
    *   Inserts value with the specified key
    * @param key - key of the value to insert
    * @param value - value to be inserted
    * @return returns the overwritten object or null
    */
  public Object put(Object key, Object value) {
    Entry[] entries = mEntries;
    Entry newEntry;
    int hash = key.hashCode();
    int index = (hash & 0x7fffffff) % entries.length;
    for (Entry entry = entries[index]; entry != null; entry = entry.mNext)
      if ((hash == entry.mHash) && 
          ((entry.mKey == key) || (entry.mKey.equals(key)))) {
         Object oldValue = entry.mObjVal;
         entry.mObjVal = value;
         return oldValue;
      }
    newEntry = new Entry(key, value);
    newEntry.mNext = entries[index];
    entries[index] = newEntry;
    mCount++;
    if (mCount > mMaxCount)
      resize(calcNewSize(entries.length));
    return null;
  }

  private static int calcNewSize(int oldSize) {
    int newSize = oldSize*3+2;
    while (((newSize % 2) == 0) || 
           ((newSize % 3) == 0) ||
           ((newSize % 5) == 0) ||
           ((newSize % 7) == 0)) 
           newSize++;
    return newSize;         
  }
  

  private void resize(int newSize) {
    Entry[] newEntries = new Entry[newSize];
    for (int i = 0; i < mEntries.length; i++) {
      Entry entry = mEntries[i];
      while (entry != null) {
        Entry current = entry;
        entry = entry.mNext;
        int newIdx = (current.mHash & 0x7fffffff) % newSize;
        current.mNext = newEntries[newIdx];
        newEntries[newIdx] = current;
      }
    }
    mEntries = newEntries;
    mMaxCount = (int) (newSize * LOAD_FACTOR);
  }
 
  public String toString() {
    StringBuffer sb = new StringBuffer(1024);
    Enumeration enu = keys();
    
    sb.append("[");
    Object key;
    if (enu.hasMoreElements()) {
      key = enu.nextElement();
      sb.append(key).append(":").append(get(key));
    }
    while (enu.hasMoreElements()) {
      sb.append(", ");
      key = enu.nextElement();
      sb.append(key).append(":").append(get(key));
    }
    sb.append("]");
    return sb.toString();
  }

  public Object clone() {
    try {
      HashTable newobj = (HashTable)super.clone();
      newobj.mEntries = new Entry[mEntries.length];
      for (int i = 0; i < mEntries.length; i++)
        if (mEntries[i] != null)
          newobj.mEntries[i] = (HashTable.Entry)mEntries[i].clone();
      return newobj;
    }
    catch(Exception e) {
      Logger.log(e, Logger.EXCEPTION);
      return null;
    }
  }
  
  public Enumeration keys() {
    return new HashEnum(mEntries, ENUM_KEY);
  }
  
  public Enumeration values() {
    return new HashEnum(mEntries, ENUM_VAL);
  }
  
  public int size() {
    return mCount;
  }
  
  public void clear() {
    for (int i=0; i < mEntries.length; i++)
      mEntries[i] = null;
    mCount = 0;
  }
  
  public boolean isEmpty() {
    return (mCount == 0);
  }
}
