/*
 * Runs XTSortIndex.main in a child JVM and compares the rule file it writes with the default
 * collator's rules. It also sorts a five-row sample table with an index size larger than the
 * table.
 */
package oracle.xdo.common.xml.table.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.text.RuleBasedCollator;

import oracle.xdo.common.xml.table.XTConstants.DTYPE;
import oracle.xdo.common.xml.table.XTConstants.SortOrder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class XTSortIndexTest
{
  @TempDir Path mDir;

  @Test
  public void mainWritesTheDefaultCollatorRulesToWorkingDirectory() throws Exception
  {
    // The child JVM uses this JVM's classpath and runs in the temporary directory, so
    // rule-german.xml lands there.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                                   System.getProperty("java.class.path"), XTSortIndex.class.getName())
                  .directory(mDir.toFile()).redirectErrorStream(true).start();
    // The output is drained before waitFor so the child cannot block on a full pipe.
    p.getInputStream().readAllBytes();
    assertEquals(0, p.waitFor());
    // The expected file wraps the default-locale collator rules in ROOT and DATA with CRLF line
    // ends; the cast requires a RuleBasedCollator.
    String rules = ((RuleBasedCollator)Collator.getInstance()).getRules();
    assertEquals("<?xml version = '1.0' encoding = 'UTF-8'?>\r\n<ROOT>\r\n<DATA>" + rules + "</DATA>\r\n</ROOT>\r\n",
                 Files.readString(mDir.resolve("rule-german.xml"), StandardCharsets.UTF_8));
  }

  @Test
  public void anIndexLargerThanTheViewSortsTheRowsThereAre() throws Exception
  {
    XTObjectImpl t = (XTObjectImpl)XTTableBinFileCreatorTest.writeSample(mDir.resolve("s.bin").toFile());
    XTSortItemImpl[] by = { new XTSortItemImpl("CUST_FIRST_NAME", DTYPE.STRING, SortOrder.DESCENDING) };
    // The size passed is the length plus two, yet the result holds only the five real rows.
    // Descending first names (Emil, Dora, Cleo, Bert, Anna) give row indices 4 down to 0.
    assertArrayEquals(new int[] { 4, 3, 2, 1, 0 }, new XTSortIndex(t, by, t.getLength() + 2).doSort(null));
  }
}
