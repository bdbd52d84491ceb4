package oracle.xdo.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most a given number of entries. When it is full, the
 * entry used least recently is dropped and handed to the release handler.
 */
public class LimitedCache
{
  private final int mSize;
  private LimitedCacheReleaseHandler mHandler;
  private final LinkedHashMap<Object, Object> mMap;

  /**
   * @param pSize the number of entries kept; below 1 keeps one
   */
  public LimitedCache(int pSize)
  {
    mSize = Math.max(pSize, 1);
    mMap = new LinkedHashMap<Object, Object>(16, 0.75f, true)
    {
      protected boolean removeEldestEntry(Map.Entry<Object, Object> pEldest)
      {
        if (size() <= mSize) return false;
        if (mHandler != null) mHandler.releaseCacheItem(pEldest.getValue());
        return true;
      }
    };
  }

  public void setReleaseHandler(LimitedCacheReleaseHandler pHandler)
  {
    mHandler = pHandler;
  }

  public void add(Object pKey, Object pValue)
  {
    mMap.put(pKey, pValue);
  }

  public Object get(Object pKey)
  {
    return mMap.get(pKey);
  }

  public Object[] getAllCacheValues()
  {
    return mMap.values().toArray();
  }
}
