/*
 * Fills a DataArray with 10000 strings, writes two values by index and checks reads before and
 * after compact. After compaction the array becomes read-only and keeps its size.
 */
package oracle.xdo.common.xml.table.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.xml.table.XTConstants;

public class DataArrayTest
{
  @Test
  public void addsSetsGetsAndCompactsAcrossChunks()
  {
    DataArray da = new DataArray(XTConstants.DTYPE.STRING);
    for (int i = 0; i < 10000; i++) da.add("v" + i);
    da.setValue(8191, "set");
    // Writing past the end grows the size to 20001 and leaves indices 10000 to 19999 null.
    da.setValue(20000, "far");
    assertEquals(20001, da.size());
    // Setting index 8191 leaves its neighbour 8192 as it was.
    assertEquals("v8192", da.get(8192));
    assertNull(da.get(15000));
    assertFalse(da.isCompacted());
    da.compact();
    assertTrue(da.isCompacted());
    assertEquals("v0", da.get(0));
    assertEquals("set", da.get(8191));
    assertEquals("v9999", da.get(9999));
    assertEquals("far", da.get(20000));
    // After compact, reading past the size and adding both throw XDORuntimeException.
    assertThrows(XDORuntimeException.class, () -> da.get(20001));
    assertThrows(XDORuntimeException.class, () -> da.add("after compact"));
  }
}
