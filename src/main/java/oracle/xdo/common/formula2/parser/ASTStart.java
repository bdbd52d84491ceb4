/*
 * Root node of a parsed formula, which must have exactly one child: the whole expression.
 * Evaluation, validation and return-type queries each wrap the children as Parameters on first
 * use, then forward to that single child. Any other child count throws XDORuntimeException.
 * Because evaluation goes through Parameter, a RuntimeException raised inside the expression is
 * logged and gives FPData.NULL instead of leaving computeValue.
 */
package oracle.xdo.common.formula2.parser;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.impl.Parameter;

public class ASTStart extends SimpleNode {
  private Parameter[] mParams;

  public ASTStart(int id) {
    super(id);
  }

  public ASTStart(FormulaParser p, int id) {
    super(p, id);
  }

  /** Accept the visitor. * */
  public Object jjtAccept(FormulaParserVisitor visitor, Object data) throws ParseException {
        return visitor.visit(this, data);
  }

  public FPData computeValue(FPContext context) {
    bindParams();
    // An empty formula (no children) and several top-level expressions both fail here; for
    // example, two children give "argument number is: 2".
    if (mParams.length != 1) {
      throw new XDORuntimeException("ASTStart: argument number is: " + mParams.length
                                    + ", expected to be 1.");
    }

    return mParams[0].computeValue(context);
  }

  public boolean validate(FPContext context,
                          int expectedReturnType,
                          Vector errors) {
    bindParams();
    // The same one-child rule is checked before validation, so a malformed tree throws rather than
    // adding to errors.
    if (mParams.length != 1) {
      throw new XDORuntimeException("ASTStart: argument number is: " + mParams.length
                                    + ", expected to be 1.");
    }

    return mParams[0].validate(context, expectedReturnType, errors);
  }
  
  private void bindParams() {
    // The children are captured once, and all three entry points share this array.
    if (mParams != null) {
      return;
    }

    mParams = new Parameter[jjtGetNumChildren()];
    for (int i = 0; i < jjtGetNumChildren(); i++) {
      mParams[i] = new Parameter((SimpleNode) jjtGetChild(i));
    }
  }
  
  public int getAllValidReturnTypes() {
    bindParams();
    if (mParams.length != 1) {
        throw new XDORuntimeException("ASTStart: argument number is: " + mParams.length
                                      + ", expected to be 1.");
    }
    return mParams[0].getAllValidReturnTypes();
  }
}
