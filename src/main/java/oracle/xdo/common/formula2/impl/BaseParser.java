package oracle.xdo.common.formula2.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPVariable;

/**
 * Keeps the errors and the variables of a parser. A name stands for one
 * variable in a formula; when the variables are shared, it stands for one
 * variable in all formulas of the parser.
 */
public abstract class BaseParser implements FPParser
{
  private ArrayList<String> mErrors = new ArrayList<String>();
  private boolean mShareVariables = false;
  // all variables of the parser, by name, when they are shared
  private LinkedHashMap<String, FPVariable> mSharedVariables =
    new LinkedHashMap<String, FPVariable>();
  // the variables of the current parse
  private ArrayList<FPVariable> mParsedVariables = new ArrayList<FPVariable>();

  protected void reportError(String msg)
  {
    mErrors.add(msg);
  }

  protected void clearReportError()
  {
    mErrors.clear();
  }

  protected void clearParsedVariable()
  {
    mParsedVariables = new ArrayList<FPVariable>();
  }

  /**
   * @param name the variable name
   * @return the variable of that name of this parse, or of the parser when
   *         variables are shared; a new one if there is none yet
   */
  public FPVariable getOrCreateParsedVariable(String name)
  {
    for (FPVariable v : mParsedVariables)
    {
      if (v.getName().equals(name)) return v;
    }
    FPVariable v = mShareVariables ? mSharedVariables.get(name) : null;
    if (v == null)
    {
      v = new Variable(name);
      if (mShareVariables) mSharedVariables.put(name, v);
    }
    mParsedVariables.add(v);
    return v;
  }

  /**
   * @return the variables of the current parse
   */
  protected FPVariable[] getParsedVariables()
  {
    return mParsedVariables.toArray(new FPVariable[mParsedVariables.size()]);
  }

  /**
   * @return all variables of the parser when they are shared, else those of
   *         the last parse
   */
  public FPVariable[] getVariables()
  {
    if (mShareVariables)
      return mSharedVariables.values().toArray(new FPVariable[mSharedVariables.size()]);
    return getParsedVariables();
  }

  public String[] getParseErrors()
  {
    return mErrors.toArray(new String[mErrors.size()]);
  }

  public void setShareVariablesAmongFormula(boolean share)
  {
    mShareVariables = share;
  }
}
