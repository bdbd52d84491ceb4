/*
 * Wraps one parse-tree node as a function argument and hands evaluation, validation and
 * return-type queries to that node. computeValue turns a null node into FPData.NULL. It also
 * catches any RuntimeException from evaluation, logs it and returns FPData.NULL, so one failing
 * argument does not abort its caller. It assumes the context passed in is a DefaultContext.
 */
package oracle.xdo.common.formula2.impl;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.formula2.parser.SimpleNode;
import oracle.xdo.common.log.Logger;

public class Parameter implements FPParameter {

  private SimpleNode mNode;

  public Parameter(SimpleNode node) {
    mNode = node;
  }

  public FPData computeValue(FPContext context) throws XDORuntimeException {

    FPData data = FPData.NULL;
    DefaultContext dcontext = (DefaultContext) context;
    if (mNode == null) {
      return data;
    }

    if (dcontext.getEanbleRunLog()) {
      dcontext.printLog("FP compute: " + "????");
    }

    try {
      data = mNode.computeValue(context);
    } catch (RuntimeException ex) {
      String errMsg = ex.getMessage();
      // With no message, the whole exception is logged, otherwise only its text. Either way data
      // is still FPData.NULL when returned.
      if (errMsg == null) {
        Logger.log(ex, Logger.EXCEPTION);
      } else {
        Logger.log(errMsg, Logger.EXCEPTION);
      }
    }

    return data;
  }


  public boolean validate(FPContext context,
                          int expectedReturnType,
                          Vector errors) throws XDORuntimeException {

    return mNode.validate(context, expectedReturnType, errors);
  }

  public int getAllValidReturnTypes() {
    return mNode.getAllValidReturnTypes();
  }

  public FPVariable getVariable() {
    // Only a node that is itself an FPVariable, such as ASTVarName, yields a variable; constants,
    // function calls and arrays give null.
    if (mNode instanceof FPVariable) {
      return (FPVariable) mNode;
    }

    return null;
  }
}
