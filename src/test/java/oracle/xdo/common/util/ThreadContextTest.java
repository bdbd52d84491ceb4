package oracle.xdo.common.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ThreadContextTest
{
  @Test
  public void pushedLevelsHideAndPopRestores()
  {
    ThreadContext.init();
    try
    {
      ThreadContext.contextPut("k1", "a1");
      ThreadContext.contextPut("k2", "a2");
      ThreadContext.currentContext().pushContextLevel();
      ThreadContext.contextPut("k2", "b2");
      ThreadContext.contextPut("k3", "b3");
      assertEquals("a1", ThreadContext.contextGet("k1"));
      assertEquals("b2", ThreadContext.contextGet("k2"));
      ThreadContext.currentContext().popContextLevel();
      assertEquals("a2", ThreadContext.contextGet("k2"));
      assertNull(ThreadContext.contextGet("k3"));
    }
    finally
    {
      ThreadContext.clear();
    }
  }
}
