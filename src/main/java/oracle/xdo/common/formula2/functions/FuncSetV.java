/*
 * Implements setv, which assigns the value of its second argument to the variable held by its
 * first argument and returns that value, so an assignment can sit inside an expression. The result
 * type is whatever the second argument can return. Both validate and evaluate cast the first
 * argument to Parameter, so it must be of that class.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.formula2.impl.Parameter;

public class FuncSetV implements FPFunction {
  public FuncSetV() {
  }

  public String getName() {
    return "setv";
  }

  public int getAllValidReturnTypes(FPParameter[] args) {
    return args[1].getAllValidReturnTypes();
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors) {
    boolean rv = false;
    String cname = "'" + getName() + "'";
    if (args.length != 2) {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname,
        String.valueOf(args.length), "2"));
    } else {
      int t2 = args[1].getAllValidReturnTypes();
      // The return type is checked before the variable, so a type mismatch hides a missing
      // variable.
      if ((expectedReturnType & t2) == 0) {
        errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
          FPData.convertTypeToString(expectedReturnType), FPData.convertTypeToString(t2)));
      } else if (((Parameter)args[0]).getVariable()==null){
        errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT.getMessage(cname,
        "1", "variable"));
      } else
        rv = true;
    }
    return rv;
  }

  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPVariable v1 = ((Parameter) args[0]).getVariable();
    FPData rv = args[1].computeValue(context);
    // The variable is set only when one is present, and the computed value is returned either way.
    if (v1 != null)
      v1.setValue(rv);

    return rv;
  }
}
