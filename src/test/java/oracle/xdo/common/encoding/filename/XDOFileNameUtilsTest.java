/*
 * Checks that a logical path becomes an escaped, lower-case physical path and converts back, that
 * a trailing slash is dropped and that an unescaped '*' is refused.
 */
package oracle.xdo.common.encoding.filename;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class XDOFileNameUtilsTest
{
  @Test
  public void escapesAndConvertsBack() throws Exception
  {
    String physical = XDOFileNameUtils.convertFilePath("Dir/My File.v1#\u00e9\u4e2d");
    // Space becomes '+', '.' becomes %2E, '#' becomes %23, é becomes %E9 and 中 becomes #4E2D;
    // converting back does not restore the upper case.
    assertEquals("dir/my+file%2Ev1%23%E9#4E2D", physical);
    assertEquals("dir/my file.v1#\u00e9\u4e2d", XDOFileNameUtils.convertBackFilePath(physical));
  }

  @Test
  public void trailingSlashIsDropped() throws Exception
  {
    assertEquals("a/b", XDOFileNameUtils.convertFilePath("a/b/"));
  }

  @Test
  public void unescapedGlobIsRefused()
  {
    assertThrows(Exception.class, () -> XDOFileNameUtils.convertFilePath("a*b"));
  }
}
