/*
 * Implements nvl, which returns its first argument unless that value is null; in that case the
 * second argument is computed and returned. The result type is derived from the two argument type
 * masks by getValueType and cached in mValueType by calcValueType. Both getAllValidReturnTypes and
 * validate go through that cache. The cache is filled once per instance, and later calls return
 * the cached value whatever arguments they pass. validate also rejects argument pairs that share
 * no type.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public class FuncNVL implements FPFunction {

  // 32 marks a type that has not been determined yet
  private int mValueType = 32;

  public FuncNVL() {
  }

  public String getName() {
    return "nvl";
  }

  public int getAllValidReturnTypes(FPParameter[] args) {
    return calcValueType(args[0], args[1]);
  }

  /**
   * Picks the first type both masks allow, trying boolean, then date, then the 0xd mask (reported
   * as numeric), then string. A zero mask borrows the other mask. initDataType is returned when
   * both masks are zero or nothing matches. Example: t1=0 and t2=string give string.
   */
  private static int getValueType (int initDataType, int t1, int t2) {
    int dataType = initDataType;
    if (t1 == t2 && t1 == 0) {
      return dataType;
    }
    if (t1 == 0)
      t1 = t2;
    else if (t2 == 0)
      t2 = t1;

   if (((t1 & FPData.TYPE_BOOLEAN) != 0) && ((t2 & FPData.TYPE_BOOLEAN) != 0))
      dataType = FPData.TYPE_BOOLEAN;
    else if (((t1 & FPData.TYPE_DATE) != 0) && ((t2 & FPData.TYPE_DATE) != 0))
      dataType = FPData.TYPE_DATE;
    else if(((t1 & 0xd) != 0) && 
        ((t2 & 0xd) != 0)) {
      dataType = FPData.TYPE_NUMERIC;
    }
    else if(((t1 & FPData.TYPE_STRING) != 0) && 
    ((t2 & FPData.TYPE_STRING) != 0)) {
      dataType = FPData.TYPE_STRING;
    }
    return dataType;
  }

  private int calcValueType(FPParameter arg1, FPParameter arg2) {
    if (mValueType == 32) {
      int t1 = arg1.getAllValidReturnTypes();
      int t2 = arg2.getAllValidReturnTypes();
      // Passing t2 as the default means that when the arguments share no type, the second
      // argument's mask becomes the result type.
      mValueType = getValueType(t2, t1, t2);
    }
    return mValueType;
  }


  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors) {
    boolean rv = false;
    String cname = "'"+getName()+"'";
    if(args.length!=2) {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length),"2"));
    } else {
      calcValueType(args[0], args[1]);
      if ( (expectedReturnType & mValueType) == 0) {
        errors.add(
         FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
         FPData.convertTypeToString(expectedReturnType),
         FPData.convertTypeToString(mValueType)));
      } else {
        int t1 = args[0].getAllValidReturnTypes();
        int t2 = args[1].getAllValidReturnTypes();
        // Using the sentinel as the default here makes a result of 32 signal that no common type
        // exists, whereas calcValueType falls back to t2.
        int tt = getValueType(32, t1, t2);
        if (tt == 32) {
          errors.add(FPErrorMsgToken.ERR_FML_PARAM_INC.getMessage(cname,
            "1, 2", "[" +
            FPData.convertTypeToString(t1) + "], [" +
            FPData.convertTypeToString(t2)+ "]"));
        } else
          rv = true;
      }
    }
    return rv;
  }

  public FPData evaluate(FPContext context, FPParameter[] args) {
    FPData v1 = args[0].computeValue(context);
    // The second argument is computed only when the first is null, so any side effects it has
    // happen only in that case.
    if (v1.isNull())
      v1 = args[1].computeValue(context);

    return v1;
  }
}
