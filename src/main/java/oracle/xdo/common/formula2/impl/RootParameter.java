/*
 * Top-level parameter for a parsed formula: it evaluates like any Parameter and also holds the
 * formula text and variable array handed to its setters. The getters return these as stored, and
 * both are null until set.
 */
package oracle.xdo.common.formula2.impl;

import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.formula2.parser.SimpleNode;

public class RootParameter extends Parameter implements FPParsedFormula {
  private FPVariable[] mVariables;
  private String mFormula;

  public RootParameter(SimpleNode snode) {
    super(snode);
  }


  public FPVariable[] getVariables() {
    return mVariables;
  }

  public void setVariables(FPVariable[] vars) {
    mVariables = vars;
  }
  
  public void setFormula(String s) {
	    mFormula = s;
	  }
  public String getFormula() {
	  return mFormula;
	}
}
