package oracle.xdo.common.font;

import java.io.Serializable;

/**
 * One entry of a TrueType table directory.
 */
public class TTFTableDirEntry implements Serializable
{
  public String mTag;
  public long mCheckSum;
  /** Offset of the table from the start of the file. */
  public long mOffset;
  public long mLength;
}
