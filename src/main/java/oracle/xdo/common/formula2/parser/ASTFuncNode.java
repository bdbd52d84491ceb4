/*
 * Parse-tree node for a function call. The function is looked up by name through the parser in
 * setFunction, using the token image of a function ID, or in setFunctionName, using an explicit
 * name. The child nodes become the call's arguments, wrapped as Parameters once on first use.
 * Evaluation, validation and return-type queries go to the resolved FPFunction with that argument
 * array. If the lookup found nothing, computeValue and getAllValidReturnTypes throw, while
 * validate records an error and returns false.
 */
package oracle.xdo.common.formula2.parser;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.impl.Parameter;

public class ASTFuncNode extends SimpleNode {
  private int mFuncID;
  private String mFuncName;
  private FPFunction mFunc;
  private Parameter[] mParams;

  public ASTFuncNode(int id) {
    super(id);
  }

  public ASTFuncNode(FormulaParser p, int id) {
    super(p, id);
  }


  public void setFunction(int funcId) {
    mFuncID = funcId;
    // The name comes from the parser's token table, so toString later prints it in quotes.
    mFuncName = FormulaParser.getTokenImage(mFuncID);
    mFunc = parser.lookupFunctionByAST(mFuncName);
  }
  
  public FPFunction getFunction() {
	  return mFunc;
  }

  public void setFunctionName(int funcId, String fname) {
    mFuncID = funcId;
    mFuncName = fname;
    // The ID is kept, but the lookup uses fname rather than the token image of the ID.
    mFunc = parser.lookupFunctionByAST(fname);
  }

  public String toString() {
    String s;

    // Shows the quoted name when one is known, and otherwise falls back to the token image of the
    // ID.
    if (mFuncName != null) {
      s = super.toString() + " : \"" + mFuncName + "\"";
    } else {
      s = super.toString() + " : " + FormulaParser.getTokenImage(mFuncID);
    }

    return s;
  }

  public FPData computeValue(FPContext context) {
    if (mFunc == null) {
      throw new XDORuntimeException("FormulaParser: Function '"+mFuncName+"' is not found.");
    }
    bindParams();
    return mFunc.evaluate(context, mParams);
  }

  public boolean validate(FPContext context, int expectedReturnType, Vector errors) {
    // Unlike computeValue, an unresolved function is reported here as a validation error instead
    // of an exception.
    if (mFunc == null) {
      errors.add(FPErrorMsgToken.ERR_FML_VALID3.getMessage(mFuncName));
      return false;
    }

    bindParams();
    return mFunc.validate(mParams, expectedReturnType, errors);
  }

  private void bindParams() {
    // Built on first use and then reused, so evaluation, validation and type queries all pass the
    // same Parameter array.
    if (mParams != null)
      return;

    mParams = new Parameter[jjtGetNumChildren()];
    for (int i = 0; i < jjtGetNumChildren(); i++) {
      mParams[i] = new Parameter((SimpleNode) jjtGetChild(i));
    }
  }
  
  public int getAllValidReturnTypes() {
	    if(mFunc == null) {
	      throw new XDORuntimeException("FormulaParser: Function '"+mFuncName+"' is not found.");
	    }
	    bindParams();
	    return mFunc.getAllValidReturnTypes(mParams);
  }
}
