package oracle.xdo.common.xml.table.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A pool of unique strings. Each string gets an entry with an index, sequential from 0, so data
 * can refer to the string by its index.
 */
public class InternString
{
  /**
   * A pooled string and its index.
   */
  public static class Entry
  {
    private final String mStr;
    private final int    mIndex;

    Entry(String str, int index)
    {
      mStr = str;
      mIndex = index;
    }

    public int getIndex()
    {
      return mIndex;
    }

    public String toString()
    {
      return mStr;
    }
  }

  private HashMap<String, Entry> mMap;
  private ArrayList<Entry>       mEntries;

  public InternString(int capacity)
  {
    mMap = new HashMap<String, Entry>(capacity);
    mEntries = new ArrayList<Entry>(capacity);
  }

  /**
   * Returns the entry of the string, adding it to the pool when it is new.
   */
  public Entry putAndGetEntry(String str)
  {
    Entry entry = mMap.get(str);
    if (entry == null) {
      entry = new Entry(str, mEntries.size());
      mMap.put(str, entry);
      mEntries.add(entry);
    }
    return entry;
  }

  /**
   * Returns the pooled string equal to the given one.
   */
  public String intern(String str)
  {
    return putAndGetEntry(str).toString();
  }

  /**
   * Returns the string of the entry with the given index.
   */
  public String getString(int index)
  {
    return mEntries.get(index).toString();
  }

  /**
   * Writes the count of strings, then each string in index order as its UTF-8 byte count and bytes.
   */
  public void writeToRAF(RandomAccessFile raf) throws IOException
  {
    raf.writeInt(mEntries.size());
    for (Entry entry : mEntries) {
      DataIO.writeString(raf, entry.mStr);
    }
  }

  /**
   * Replaces the pool with the strings written by writeToRAF.
   * @return the strings by entry index
   */
  public String[] readFromRAF(RandomAccessFile raf) throws IOException
  {
    mMap.clear();
    mEntries.clear();
    String[] result = new String[raf.readInt()];
    for (int i = 0; i < result.length; i++) {
      result[i] = putAndGetEntry(DataIO.readString(raf)).toString();
    }
    return result;
  }
}
