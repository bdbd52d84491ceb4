package oracle.xdo.common.util;

/**
 * Told by a {@link LimitedCache} of each value it drops.
 */
public interface LimitedCacheReleaseHandler
{
  public void releaseCacheItem(Object pValue);
}
