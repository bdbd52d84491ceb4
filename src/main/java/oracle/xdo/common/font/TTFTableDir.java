package oracle.xdo.common.font;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * TrueType table directory: its header and its entries, in file order and
 * by tag.
 */
public class TTFTableDir implements Serializable
{
  public float mVersion;
  public int mNumTables;
  public int mSearchRange;
  public int mEntrySelector;
  public int mRangeShift;
  public TTFTableDirEntry[] mEntries;
  /** Tag to TTFTableDirEntry. */
  public Hashtable mEntriesHash = new Hashtable();
}
