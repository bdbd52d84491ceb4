/*
 * Checks the page count read back from a merged PDF: two pages from A and one from C must give
 * three.
 */
package oracle.xdo.common.pdf.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PDFUtilityTest
{
  @Test
  public void countsThePagesOfAMergedFile(@TempDir Path dir) throws Exception
  {
    File a = PDFDocMergerTest.makePdf(dir, "A", 2, null, null, false);
    File c = PDFDocMergerTest.makePdf(dir, "C", 1, null, null, false);
    File out = dir.resolve("out.pdf").toFile();
    new PDFDocMerger(new File[] {a, c}, out).process();
    assertEquals(3, PDFUtility.getNumberOfPages(out.getPath()));
  }
}
