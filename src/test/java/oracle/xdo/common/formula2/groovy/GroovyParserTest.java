/*
 * Checks GroovyParser in three ways. The output of main's sample scripts is captured and searched.
 * A script with GString placeholders is parsed, its variables are bound and it is computed. A
 * class of two methods is parsed from a File and from an InputStream into callable functions. A
 * malformed script must give null and a wrapped parse error, not an exception.
 */
package oracle.xdo.common.formula2.groovy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParsedGroovy;
import oracle.xdo.common.formula2.FPVariable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GroovyParserTest
{
  /**
   * JUnit creates this directory for each test and removes it afterwards; it holds the written
   * Groovy class file.
   */
  @TempDir Path mDir;

  @Test
  public void mainRunsItsScripts() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try
    {
      GroovyParser.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    String s = buf.toString("UTF-8");
    assertTrue(s.contains("abc is 999,"), s);
    assertTrue(s.contains("result = 765"), s);
    assertTrue(s.contains("p1 is 345.0, p2 is 346"), s);
    assertTrue(s.contains("result = 987"), s);
  }

  @Test
  public void scriptVariablesAndFileFunctions() throws Exception
  {
    GroovyParser p = new GroovyParser();
    FPParsedFormula f = p.parse("return \"Hello ${who}, ${n}\"");
    // Each placeholder became a variable: who gets one string and every other variable gets 2.
    for (FPVariable v : f.getVariables())
      v.setValue(FPData.create(v.getName().equals("who") ? "Ann" : "2"));
    assertEquals("Hello Ann, 2", f.computeValue(null).getValueAsString());

    File file = mDir.resolve("funcs.groovy").toFile();
    Files.write(file.toPath(), ("class Funcs {\n  int add(int a, long b) { a + b }\n"
                                + "  String greet(String n) { 'Hi ' + n }\n}\n").getBytes("UTF-8"));
    try (InputStream in = new FileInputStream(file))
    {
      // Both parse routes must yield the same two functions, so one loop checks each result.
      for (FPParsedGroovy[] funcs : new FPParsedGroovy[][] {p.parseGroovy(file), p.parseGroovy(in)})
      {
        assertEquals(2, funcs.length);
        for (FPParsedGroovy g : funcs)
        {
          FPVariable[] args = g.getParams();
          // Parameters are bound to 3, 4 and so on in order, so add(3, 4) gives 7 and greet gets
          // 3, giving Hi 3.
          for (int i = 0; i < args.length; i++)
            args[i].setValue(FPData.create(String.valueOf(i + 3)));
          String name = ((ParsedGroovy) g).getFunctionName();
          assertEquals(name.equals("add") ? "7" : "Hi 3", g.computeValue(null).getValueAsString());
        }
      }
    }

    // A parse failure returns null, and the first error message quotes the source that failed.
    assertNull(p.parseGroovy("def broken( {"));
    assertEquals("Groovy: Encountered error parsing \"def broken( {\".", p.getParseErrors()[0]);
  }
}
