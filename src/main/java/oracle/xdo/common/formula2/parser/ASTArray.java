/*
 * Parse-tree node for an array literal whose child nodes are its elements. Children are wrapped as
 * Parameters once, on first use. computeValue evaluates them in order into an Object array and
 * passes it to FPData.create. Validation only checks that the expected type mask allows the array
 * flag; the elements themselves are not validated.
 */
package oracle.xdo.common.formula2.parser;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.impl.Parameter;

public class ASTArray extends SimpleNode {
  private Parameter[] mParams;


  public ASTArray(int id) {
    super(id);
  }

  public ASTArray(FormulaParser p, int id) {
    super(p, id);
  }

  /**
   * Built once and reused, so children added after the first call are never seen.
   */
  private void bindParams() {
    if (mParams != null) {
      return;
    }

    mParams = new Parameter[jjtGetNumChildren()];
    for (int i = 0; i < jjtGetNumChildren(); i++) {
      mParams[i] = new Parameter((SimpleNode) jjtGetChild(i));
    }
  }


  /** Accept the visitor. * */
  public Object jjtAccept(FormulaParserVisitor visitor, Object data) throws ParseException {
        return visitor.visit(this, data);
  }
  
 
  public FPData computeValue(FPContext context) {

    bindParams();
    Object[] values = new Object[mParams.length];
    for (int i = 0; i < values.length; ++i) {
      FPData val = mParams[i].computeValue(context);
      // A null element result leaves that slot as Java null, e.g. children yielding 1, NULL and
      // "a" produce {1, null, "a"}.
      if (!val.isNull()) {
        values[i] = val.getValue();
      }
    }

    return FPData.create(values);
  }

  public boolean validate(FPContext context,
                          int expectedReturnType,
                          Vector errors) {
    // 16 is the array type flag
    if ((FPData.TYPE_ARRAY & expectedReturnType) == 0) {
      // For example, an expected mask of 2 gives 2 & 16 == 0, so validation fails and the message
      // quotes 2.
      errors.add(FPErrorMsgToken.ERR_FML_VALID2.getMessage(String.valueOf(expectedReturnType)));
      return false;
    }

    return true;
  }
  
  
  public int getAllValidReturnTypes() {
    return FPData.TYPE_ARRAY;
  }
}
