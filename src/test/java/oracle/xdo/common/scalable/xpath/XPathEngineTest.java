/*
 * Exercises XPathEngine three ways. It runs main in a child JVM over a sample file in its working
 * directory. It evaluates path expressions against a cursor on the sample's JE_LINE records. It
 * checks number, comparison and boolean rules with no document at all. Each expression is parsed
 * and then processed with OT_ANY, so each result comes back as whatever Java type the engine
 * produces.
 */
package oracle.xdo.common.scalable.xpath;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.xdo.common.scalable.ScalableContext;
import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDDocument;
import oracle.xdo.common.scalable.dom.SDDocumentTest;
import oracle.xdo.common.scalable.dom.SDTable;

public class XPathEngineTest
{
  @TempDir Path mDir;

  @Test
  public void mainRunsOnSmallDataInWorkingDirectory() throws Exception
  {
    // The child process runs in this directory, and the sample is written there as small_data.bin.
    SDDocumentTest.writeSample(mDir.resolve("small_data.bin").toFile());
    // A separate JVM on the same class path, started in the temp directory. stderr is discarded,
    // and stdout is read fully before waitFor so that a full pipe cannot stall the child.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                                   System.getProperty("java.class.path"), XPathEngine.class.getName())
                  .directory(mDir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor());
    // Only lines prefixed OUT= count as results. Each shows a value and its Java class, in the
    // order the child prints them.
    List<String> results = out.lines().filter(l -> l.startsWith("OUT=")).map(l -> l.substring(4))
                              .collect(Collectors.toList());
    String b = ", Class is: Boolean";
    assertEquals(Arrays.asList(
        "'-4.0', Class is: Double", "'1', Class is: Long", "'-5', Class is: Long",
        "'-0.141592653589793238', Class is: BigDecimal", "'-0.141592653', Class is: Double",
        "'-41.45', Class is: Double",
        "'false'" + b, "'true'" + b, "'true'" + b, "'false'" + b, "'true'" + b, "'false'" + b,
        "'false'" + b, "'true'" + b, "'true'" + b, "'false'" + b,
        "'100', Class is: String", "'100', Class is: String", "'', Class is: String",
        "'0', Class is: String", "'100', Class is: String"), results);
  }

  private static Object eval(XPathEngine engine, SDCursor cursor, String expr) throws Exception
  {
    return engine.process(cursor, engine.parse(expr), XPathEngine.ObjType.OT_ANY);
  }

  @Test
  public void pathsWalkRecordsAndParentTables() throws Exception
  {
    File bin = mDir.resolve("doc.bin").toFile();
    SDDocumentTest.writeSample(bin);
    SDDocument doc = new SDDocument(new ScalableContext(null, null, mDir.toFile(), null));
    doc.loadFromBinFile(bin);
    XPathEngine engine = new XPathEngine(doc, NumericCalc.CalcOption.CO_FLEXIBLE);
    // The cursor walks the JE_LINE table and starts at its first record, with CR 100 and DR 0.
    SDCursor lines = new SDCursor(engine, doc.createCursor(engine), doc.findTables("JE_LINE", null)[0]);

    // .. moves to the header record that owns the current line.
    assertEquals("H1", eval(engine, lines, "../JE_HEADER_ID"));
    assertEquals("0", eval(engine, lines, "ACCOUNTED_DR"));
    lines.getCurrent().gotoNext();
    // The second line has no ACCOUNTED_CR, so the path yields null rather than an empty string.
    assertNull(eval(engine, lines, "child::ACCOUNTED_CR"));
    lines.getCurrent().gotoNext();
    assertEquals("25.5", eval(engine, lines, "./ACCOUNTED_CR"));
    assertEquals("H2", eval(engine, lines, "../JE_HEADER_ID"));
    // Two steps up from H2's line reach ROOT and its TITLE.
    assertEquals("Journal", eval(engine, lines, "../../TITLE"));
    // The union runs on a copy so that lines keeps its position. toString lists the selected
    // values one per line.
    SDCursor union = new SDCursor(lines);
    engine.parse("ACCOUNTED_CR | ../JE_HEADER_ID").process(engine, union, XPathEngine.ObjType.OT_ANY);
    assertEquals("25.5\nH2", union.toString());
    assertFalse(engine.hasError());

    // An unsupported axis does not throw. It records a message on the engine, which is read and
    // then cleared so later checks start clean.
    eval(engine, lines, "following::ACCOUNTED_CR");
    assertEquals("Axis following:: not supported. [in oracle.xdo.common.scalable.xpath.comp.CompPath]",
                 engine.getErrorMsgs()[0]);
    engine.clearErrorMsgs();
    // A syntax error, unlike an unsupported axis, throws ParseException from parse.
    assertThrows(ParseException.class, () -> engine.parse("1 +"));
    doc.close();
  }

  @Test
  public void numbersKeepTheirTypeAndFollowXPathRules() throws Exception
  {
    // No document and a cursor with no table: literal expressions need neither.
    XPathEngine engine = new XPathEngine(null, NumericCalc.CalcOption.CO_FLEXIBLE);
    SDCursor cursor = new SDCursor(engine, null, (SDTable) null);
    // Division gives a Double when inexact and a Long when exact, division or mod by zero gives
    // Infinity or NaN, and a Long sum that overflows moves to BigDecimal.
    assertEquals(3.5, eval(engine, cursor, "7 div 2"));
    assertEquals(2L, eval(engine, cursor, "6 div 3"));
    assertEquals(1L, eval(engine, cursor, "7 mod 3"));
    assertEquals(Double.POSITIVE_INFINITY, eval(engine, cursor, "1 div 0"));
    assertEquals(Double.NaN, eval(engine, cursor, "1 mod 0"));
    assertEquals(new BigDecimal("9223372036854775808"), eval(engine, cursor, "9223372036854775807 + 1"));
    assertEquals(Boolean.TRUE, eval(engine, cursor, "'ab' = 'ab'"));
    // '10' = 10.0 compares as numbers. 'ab' < 1 is false because 'ab' becomes NaN as a number, and
    // != against NaN is true.
    assertEquals(Boolean.TRUE, eval(engine, cursor, "'10' = 10.0"));
    assertEquals(Boolean.FALSE, eval(engine, cursor, "'ab' < 1"));
    assertEquals(Boolean.TRUE, eval(engine, cursor, "'ab' != 1"));
    // A non-empty string such as 'a' counts as true and 0 as false, so the and-chain fails on its
    // last operand.
    assertEquals(Boolean.TRUE, eval(engine, cursor, "1 = 2 or 1 = 2 or 1 = 1"));
    assertEquals(Boolean.FALSE, eval(engine, cursor, "1 = 1 and 'a' and 0"));
    assertFalse(engine.hasError());
  }
}
