/*
 * Checks NumberCalc in two ways. The results main prints for sums, quotients, roundings and
 * aggregates in its number modes are matched as text in captured output. A calculator in
 * BIGDECIMAL mode must also return a null value, not throw, when dividing by zero.
 */
package oracle.xdo.common.formula2.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;

import oracle.xdo.common.formula2.FPData;

import org.junit.jupiter.api.Test;

public class NumberCalcTest
{
  @Test
  public void mainPrintsSumsQuotientsAndRoundings() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try
    {
      NumberCalc.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    String s = buf.toString("UTF-8");
    // Each entry reads name={type=..., value=...}, where the type names the representation the
    // mode produced and a null result prints as NULL.
    assertTrue(s.contains("add={type=numeric|bigdecimal, value=332.887}"), s);
    assertTrue(s.contains("div={type=numeric|bigdecimal, value=2.385750610252238}"), s);
    assertTrue(s.contains("add={type=numeric|long, value=333}"), s);
    assertTrue(s.contains("div={type=numeric, value=NULL}"), s);
    assertTrue(s.contains("round={type=numeric|bigdecimal, value=876.46}"), s);
    assertTrue(s.contains("floor={type=numeric|bigdecimal, value=800}"), s);
    assertTrue(s.contains("avg={type=numeric|bigdecimal, value=564.341}"), s);
    assertTrue(s.contains("sum={type=numeric|double, value=1692.0}"), s);
  }

  @Test
  public void bigDecimalModeDividesByZeroToNull()
  {
    NumberCalc calc = new NumberCalc(NumberCalc.DblOrBigDec.BIGDECIMAL);
    assertTrue(calc.divide(FPData.create(BigDecimal.ONE), FPData.create(BigDecimal.ZERO)).isNull());
  }
}
