/*
 * Runs XMLFilterElement.main, and separately the instance setters, to copy XML while dropping the
 * elements at given absolute paths. The rest of the document keeps its text, escaping and layout.
 * It also checks that trimming treats text split by a processing instruction as one value.
 */
package oracle.xdo.common.xml.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class XMLFilterElementTest
{
  @TempDir Path mDir;

  @Test
  public void mainDropsTheElementsAtTheGivenPaths() throws Exception
  {
    Path in = mDir.resolve("in.xml");
    Files.write(in, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<ORDERS note=\"a &amp; b\">\n  <ORDER id=\"1\">\n    <CUSTOMER>Ann &lt;A&gt;</CUSTOMER>\n" +
      "    <NOTE/>\n    <LINE><ITEM>Pen</ITEM><QTY>2</QTY></LINE>\n  </ORDER>\n" +
      "  <ORDER id=\"2\"><CUSTOMER>Bob</CUSTOMER><NOTE>x</NOTE></ORDER>\n</ORDERS>\n").getBytes("UTF-8"));
    Path out = mDir.resolve("out.xml");

    // The arguments are input, output and then any number of element paths to remove.
    XMLFilterElement.main(new String[] { in.toString(), out.toString(),
                                         "/ORDERS/ORDER/NOTE", "/ORDERS/ORDER/LINE/QTY" });

    // The declaration ends with CRLF and no newline follows </ORDERS>. Each dropped element takes
    // one adjacent whitespace run with it, while escaped text and attributes are written escaped
    // again.
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
      "<ORDERS note=\"a &amp; b\">\n  <ORDER id=\"1\">\n    <CUSTOMER>Ann &lt;A&gt;</CUSTOMER>\n" +
      "    <LINE><ITEM>Pen</ITEM></LINE>\n  </ORDER>\n" +
      "  <ORDER id=\"2\"><CUSTOMER>Bob</CUSTOMER></ORDER>\n</ORDERS>",
      new String(Files.readAllBytes(out), "UTF-8"));
  }

  @Test
  public void trimmingTakesTheTextSplitAroundAnInstructionAsAWhole() throws Exception
  {
    XMLFilterElement filter = new XMLFilterElement();
    filter.setData(new ByteArrayInputStream("<R><N> a <?keep?> b </N></R>".getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    filter.setOutput(out);
    filter.setTrimSpaces(true);
    filter.process();
    // " a " and " b " are trimmed as one value, so only the outer spaces go and "a  b" keeps both
    // inner spaces. The instruction itself is not written, and the declaration uses a different
    // style than main's output.
    assertEquals("<?xml version = '1.0' encoding = 'UTF-8'?>\r\n<R><N>a  b</N></R>", out.toString("UTF-8"));
  }
}
