/*
 * Implements number: validation accepts exactly one argument and a caller that takes numeric
 * values, and evaluation converts the computed argument by FPData's number rules, keeping NULL as
 * a numeric NULL.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/**
 * number(&lt;any>): the value as a number; NULL if it is none.
 */
public class FuncNumber implements FPFunction {

  public String getName() {
    return "number";
  }

  public int getAllValidReturnTypes(FPParameter[] args) {
    return FPData.TYPE_NUMERIC;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors) {
    boolean rv = false;
    String cname = "'"+getName()+"'";
    // The count is checked first, so a wrong count reports only that error: two arguments give "2"
    // against "1".
    if(args.length!=1) {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length),"1"));
    }
    else if((expectedReturnType & FPData.TYPE_NUMERIC)==0) {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
        FPData.convertTypeToString(expectedReturnType), "numeric"));
    }
    else
      rv = true;
    return rv;
  }

  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPData d1 = args[0].computeValue(context);
    if(d1.isNull()) {
      return FPData.NULL_NUMERIC;
    }
    // A string that is no number, e.g. "abc", gives null here, which create turns into
    // NULL_NUMERIC; "42" gives a long and true gives 1.
    return FPData.create(d1.getValueAsNumber());
  }
}
