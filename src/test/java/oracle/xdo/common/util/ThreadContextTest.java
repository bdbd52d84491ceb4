/*
 * Checks ThreadContext's per-thread levels: a pushed level hides the values beneath it, and
 * popping brings them back. It also checks that the context of a thread that has ended can be
 * garbage collected.
 */
package oracle.xdo.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ThreadContextTest
{
  @Test
  public void pushedLevelsHideAndPopRestores()
  {
    // init and clear bracket the test so this thread's context does not carry into other tests.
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
      // k3 existed only in the popped level, so it is gone.
      assertNull(ThreadContext.contextGet("k3"));
    }
    finally
    {
      ThreadContext.clear();
    }
  }

  @Test
  public void contextOfAnEndedThreadIsReleased() throws Exception
  {
    List<WeakReference<ThreadContext>> ref = new ArrayList<WeakReference<ThreadContext>>();
    Thread t = new Thread(() -> {
      ThreadContext.contextPut("k1", "a1");
      // Only a weak reference leaves the thread, so the test itself does not keep the context
      // reachable.
      ref.add(new WeakReference<ThreadContext>(ThreadContext.currentContext()));
    });
    t.start();
    t.join();
    t = null;
    // Up to 50 rounds of gc, each followed by a contextGet on this thread and a short sleep. The
    // loop stops as soon as the context has been collected.
    for (int i = 0; i < 50 && ref.get(0).get() != null; i++)
    {
      System.gc();
      ThreadContext.contextGet("k1");
      Thread.sleep(10);
    }
    ThreadContext.clear();
    assertNull(ref.get(0).get());
  }
}
