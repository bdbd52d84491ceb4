/*
 * Parse-tree node for a variable reference that also acts as the variable itself. setName
 * registers the name with the parser and keeps the FPVariable it returns. Reads, writes and name
 * queries then forward to that variable, so values set through this node are stored there.
 * Validation and return-type queries tolerate a missing variable, but getName, getValue, setValue
 * and computeValue need setName to have run first.
 */
package oracle.xdo.common.formula2.parser;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPVariable;

public class ASTVarName extends SimpleNode implements FPVariable {
  private String mName;
  private FPVariable mVar;

  public ASTVarName(int id) {
    super(id);
  }

  public ASTVarName(FormulaParser p, int id) {
    super(p, id);
  }

  public void setName(String name) {
    mName = name;
    // Keeps whatever the parser returns; before setName runs, mVar is null.
    mVar = parser.registerVariableByAST(name);
  }

  private FPVariable getVariable() {
    return mVar;
  }

  public String toString() {
    return super.toString() + " : " + String.valueOf(mName);
  }


  public FPData computeValue(FPContext context) {
	  return mVar.getValue();
  }

  public boolean validate(FPContext context, int expectedReturnType, Vector errors) {
    // With no bound variable, validation passes without adding any error.
    if (mVar == null) {
      return true;
    }

    // Fails only when none of the variable's possible types appear in the expected mask, and the
    // error names both the variable and the mask.
    if ((mVar.getAllValidReturnTypes() & expectedReturnType) == 0) {
      errors.add(
          FPErrorMsgToken.ERR_FML_VALID1.getMessage(
              mName,
              String.valueOf(expectedReturnType)));
      return false;
    }

    return true;
  }

  public int getAllValidReturnTypes() {
    if (mVar != null) {
      return mVar.getAllValidReturnTypes();
    }
    // 0 means no type is known, because no variable is bound.
    return 0;
  }

  public String getName() {
    return mVar.getName();
  }

  public FPData getValue() {
    return mVar.getValue();
  }

  public void setValue(FPData data) {
    mVar.setValue(data);
  }
}
