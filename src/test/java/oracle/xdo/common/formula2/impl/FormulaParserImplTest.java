/*
 * Checks the default formula parser from end to end. It covers operators and built-in functions
 * evaluated against a DefaultContext, variables shared or not among formulas, syntax and function
 * errors returned as messages, and doplsql handed to the context. The helper compute parses a
 * formula, requires zero errors, then binds a fixed set of named variables before evaluating to a
 * string.
 */
package oracle.xdo.common.formula2.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.TimeZone;

import oracle.xdo.XDOException;
import oracle.xdo.common.formula2.FPContextFactory;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPParserFactory;
import oracle.xdo.common.formula2.FPVariable;

import org.junit.jupiter.api.Test;

public class FormulaParserImplTest
{
  /**
   * The context uses US English in the default time zone, and the expected number and date strings
   * below assume this locale.
   */
  private final DefaultContext mCtx = (DefaultContext)
    FPContextFactory.createDefaultContext("en-US", TimeZone.getDefault().getID());

  /**
   * Names the parser has no variable for are ignored, so compute can bind its full set whatever a
   * formula uses.
   */
  private static void set(FPParser p, String name, FPData value)
  {
    for (FPVariable v : p.getVariables())
      if (v.getName().equals(name)) v.setValue(value);
  }

  /**
   * Binding comes after parse because set reaches only variables the parser has already created.
   */
  private String compute(FPParser p, String formula)
  {
    FPParsedFormula f = p.parse(formula);
    assertEquals(0, p.getParseErrors().length, formula + ": " + String.join(" ", p.getParseErrors()));
    set(p, "QTY", FPData.create(Long.valueOf(3)));
    set(p, "PRICE", FPData.create("1200.50"));
    set(p, "BIG", FPData.create(new BigDecimal("10")));
    set(p, "NAME", FPData.create("abc"));
    set(p, "NOTHING", FPData.NULL);
    set(p, "TZ", FPData.create(TimeZone.getDefault().getID()));
    return f.computeValue(mCtx).getValueAsString();
  }

  @Test
  public void computesOperatorsAndFunctions()
  {
    FPParser p = FPParserFactory.createFormulaParser();
    p.setShareVariablesAmongFormula(true);
    // Each entry pairs a formula with its expected string. With QTY 3, 1 + 2 * 3 - QTY is 4;
    // avg(BIG, BIG, 2) is (10 + 10 + 2) / 3 = 7.333...; setv(Z, 5) + Z yields 10, so Z already
    // reads 5 when it is added.
    String[][] cases = {
      {"1 + 2 * 3 - QTY", "4"}, {"7 / 2", "3.5"}, {"7 % QTY", "1"}, {"2 ^ 10", "1024"}, {"2 ^ -1", "0.5"}, {"4 ^ 0.5", "2.0"},
      {"-PRICE * 2", "-2401.0"}, {"BIG / 4 + 1", "3.5"}, {"BIG * 12345678901234567890", "123456789012345678900"},
      {"PRICE > 1000 and NAME == 'abc'", "true"}, {"'abc' < 'abd' or false", "true"}, {"'9' < 10", "true"},
      {"date('28-Jun-2005') < date('2005-06-29') && not (sysdate() < date('2005-06-29'))", "true"},
      {"QTY = 3 ? 'three' : 'other'", "three"}, {"if(QTY != 3, 1, 2)", "2"},
      {"decode(NAME, 'x', 1, 'abc', 2, 0)", "2"}, {"decode('b', ['a','b'], ['x','y'])", "y"},
      {"nvl(NOTHING, 'dflt')", "dflt"}, {"substring('Hello World', 6, 3)", "Wor"},
      {"instr('Hello', 'l')", "2"}, {"replace('a-b', '-', '+')", "a+b"}, {"concat('a', NAME)", "aabc"},
      {"length([1,2,3]) + length('ab')", "5"}, {"concat(trim(' x '), ltrim(' y'), rtrim('z '))", "xyz"},
      {"touppercase('ab')", "AB"}, {"number('1.5') + 1", "2.5"}, {"concat(tolowercase('AB'), string(1))", "ab1"},
      {"format_number(1234.5, '9G999D99')", "1,234.50"}, {"format_currency(1234.5, 'EUR', true)", "\u20AC1,234.50"},
      {"format_date(date('2005-06-28'), 'DD-MON-YYYY')", "28-Jun-2005"},
      {"format_date(date('12.2.2023', 'd.M.yyyy'), 'yyyy/MM/dd', TZ, 'J')", "2023/02/12"},
      {"sum([1,2], 3)", "6.0"}, {"avg(BIG, BIG, 1)", "7"}, {"avg(BIG, 1, 1)", "4"}, {"avg(BIG, BIG, 2)", "7.333333333333333"},
      {"min([3,1,2])", "1.0"}, {"max(1, 5, 3)", "5.0"}, {"[10,20,30][1]", "20"}, {"setv(Z, 5) + Z", "10"}
    };
    for (String[] c : cases)
      assertEquals(c[1], compute(p, c[0]), c[0]);
    assertEquals(FPData.TYPE_DATE, p.parse("date('28-06-2005', 'QQ')").computeValue(mCtx).getType());
  }

  @Test
  public void variablesAreSharedAmongFormulasAndSetBetweenComputations()
  {
    FPParser p = FPParserFactory.createFormulaParser();
    p.setShareVariablesAmongFormula(true);
    FPParsedFormula f1 = p.parse("A + 1");
    FPParsedFormula f2 = p.parse("A * B");
    // Two formulas naming A and B create only two variables, and both formulas hold the same A
    // object.
    assertEquals(2, p.getVariables().length);
    assertSame(f1.getVariables()[0], f2.getVariables()[0]);
    set(p, "A", FPData.create(Long.valueOf(2)));
    set(p, "B", FPData.create(Long.valueOf(5)));
    assertEquals(3, f1.computeValue(mCtx).getValueAsLong());
    set(p, "A", FPData.create(Long.valueOf(4)));
    // f2 sees A as changed after f1 ran, giving 4 * 5 = 20.
    assertEquals(20, f2.computeValue(mCtx).getValueAsLong());

    FPParser own = FPParserFactory.createFormulaParser();
    own.parse("A + A");
    own.parse("B + C");
    // Without sharing, the parser lists only the last formula's variables: A from the first parse
    // is gone, leaving B then C.
    assertEquals("B C", own.getVariables()[0].getName() + " " + own.getVariables()[1].getName());
  }

  @Test
  public void syntaxErrorsAndUnknownFunctionsComeBackAsMessages()
  {
    FPParser p = FPParserFactory.createFormulaParser();
    // A syntax error makes parse return null. The messages are a header quoting the formula, then
    // the offending token with its 1-based column (the star is the fifth character), then the
    // tokens expected.
    assertNull(p.parse("1 + * 2"));
    String[] errs = p.getParseErrors();
    assertEquals("Formula: Encountered error parsing \"1 + * 2\".", errs[0]);
    assertEquals("Encountered \"*\" at column 5.", errs[1]);
    assertTrue(errs[2].startsWith("Was expecting one of: "), errs[2]);

    assertNull(p.parse("'open"));
    assertEquals("Encountered \"'\" at column 1.", p.getParseErrors()[1]);

    // An unknown function is not a syntax error: parse still returns a formula and reports one
    // message, whose prefix differs when the call sits inside a larger expression.
    assertNotNull(p.parse("nosuch(1)"));
    assertArrayEquals(new String[] {"Formula Parser: Function 'nosuch' is not found."}, p.getParseErrors());
    p.parse("1 + nosuch(1)");
    assertArrayEquals(new String[] {"FormulaParser: Function 'nosuch' is not found."}, p.getParseErrors());
    p.parse("substring(1)");
    assertEquals("'substring': wrong 1 number of arguments, expected to be 2 or 3.", p.getParseErrors()[0]);

    assertEquals(0, FPParserFactory.createFormulaParser().getParseErrors().length);
  }

  @Test
  public void doplsqlRunsThroughTheCallersContextOnly() throws Exception
  {
    FPParser p = FPParserFactory.createFormulaParser();
    FPParsedFormula f = p.parse("doplsql('begin null; end;')");
    StringBuilder ran = new StringBuilder();
    // This subclass records the statement and returns true, which becomes the formula's value.
    DefaultContext withDb = new DefaultContext(Locale.US, TimeZone.getDefault())
    {
      public boolean doPLSQL(String plsql)
      {
        ran.append(plsql);
        return true;
      }
    };
    assertEquals(Boolean.TRUE, f.computeValue(withDb).getValue());
    assertEquals("begin null; end;", ran.toString());

    // The default context gives the formula a null value, although calling its doPLSQL directly
    // throws XDOException.
    assertTrue(f.computeValue(mCtx).isNull());
    assertThrows(XDOException.class, () -> mCtx.doPLSQL("begin null; end;"));
  }
}
