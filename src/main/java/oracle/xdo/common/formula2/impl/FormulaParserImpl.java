package oracle.xdo.common.formula2.impl;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPFunctionsListToRegister;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.functions.Registrator;
import oracle.xdo.common.formula2.parser.ASTStart;
import oracle.xdo.common.formula2.parser.FormulaParser;
import oracle.xdo.common.formula2.parser.ParseException;
import oracle.xdo.common.formula2.parser.Token;
import oracle.xdo.common.log.Logger;

/**
 * The parser of the formula language. The functions are those of
 * {@link Registrator}, by the name they return from getName(); each use of a
 * function in a formula gets its own function object.
 */
public class FormulaParserImpl extends BaseParser
{
  private static final HashMap<String, Class> sFunctions = new HashMap<String, Class>();

  static
  {
    register(new Registrator());
  }

  private static void register(FPFunctionsListToRegister list)
  {
    Class[] classes = list.getClasses();
    for (int i = 0; i < classes.length; i++)
    {
      FPFunction f = newFunction(classes[i]);
      if (f != null) sFunctions.put(f.getName(), classes[i]);
    }
  }

  private static FPFunction newFunction(Class c)
  {
    try
    {
      return (FPFunction) c.getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      Logger.log(e, Logger.EXCEPTION);
      return null;
    }
  }

  /**
   * @param name the name in the formula; tried as it is, then in lower case
   * @return a new object of the function, or null if there is none
   */
  public FPFunction lookupFunction(String name)
  {
    Class c = sFunctions.get(name);
    if (c == null) c = sFunctions.get(name.toLowerCase());
    return c == null ? null : newFunction(c);
  }

  /**
   * Parses and validates a formula. The errors are in getParseErrors().
   * @return the parsed formula, or null on a syntax error
   */
  public FPParsedFormula parse(String formula)
  {
    clearReportError();
    clearParsedVariable();

    ASTStart start;
    try
    {
      start = new FormulaParser(new StringReader(formula), this).Start();
    }
    catch (ParseException e)
    {
      reportError(FPErrorMsgToken.ERR_FML_FORMULA.getMessage(formula));
      reportParseException(e);
      return null;
    }

    RootParameter root = new RootParameter(start);
    root.setFormula(formula);
    root.setVariables(getParsedVariables());

    Vector errors = new Vector();
    try
    {
      root.validate(null, 0x1F, errors);
    }
    catch (RuntimeException e)
    {
      errors.add(e.getMessage() == null ? e.toString() : e.getMessage());
    }
    for (int i = 0; i < errors.size(); i++)
      reportError(String.valueOf(errors.get(i)));
    return root;
  }

  private void reportParseException(ParseException e)
  {
    if (e.currentToken == null)
    {
      reportError(e.getMessage());
      return;
    }
    Token t = e.currentToken.next;
    String image = t.kind == 0 ? e.tokenImage[0] : t.image;
    if (t.beginLine <= 1)
      reportError(FPErrorMsgToken.ERR_FML_VALID4.getMessage(image, String.valueOf(t.beginColumn)));
    else
      reportError(FPErrorMsgToken.ERR_FML_VALID7.getMessage(image, String.valueOf(t.beginLine),
                                                            String.valueOf(t.beginColumn)));

    LinkedHashSet<String> expected = new LinkedHashSet<String>();
    for (int i = 0; i < e.expectedTokenSequences.length; i++)
    {
      StringBuffer sb = new StringBuffer();
      for (int j = 0; j < e.expectedTokenSequences[i].length; j++)
      {
        if (j > 0) sb.append(' ');
        sb.append(e.tokenImage[e.expectedTokenSequences[i][j]]);
      }
      expected.add(sb.toString());
    }
    if (expected.size() == 1)
      reportError(FPErrorMsgToken.ERR_FML_VALID5.getMessage(expected.iterator().next()));
    else if (expected.size() > 1)
      reportError(FPErrorMsgToken.ERR_FML_VALID6.getMessage(String.join(", ", expected)));
  }
}
