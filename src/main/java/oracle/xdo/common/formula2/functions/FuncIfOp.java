/*
 * Implements the ternary "?" operator: it evaluates the first argument as a boolean and then
 * computes only the chosen branch. The return type is the common type of the two branches, worked
 * out once by calcValueType and kept in mValueType, so an instance keeps the type of the first
 * argument list it sees. validate checks the count, the caller's expected type, a boolean
 * condition and branch types that can be merged.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/**
 * FuncIfOp performs a conditional value selection based on a preceding boolean value.
 * <PRE>
 * ? fpoperator
 * Usage Type   Parameter
 *
 *   (1)        ? condition value-if-true value-if-false
 *                                    -&gt; value-if-true
 *                                    -&gt; value-if-false
 * </PRE>
 * <p>
 * Typical invocation:
 * <PRE>
 *   (1-1)   [true ? 100 : 200]       -&gt;  100
 *   (1-2)   [false ? 100.0 : 200.0]  -&gt;  200.0
 *   (1-2.1) [condition ? "foo" 100]
 *                                    -&gt; Invalid
 *                                         (Types of the 1st and 2nd value parts must match.)
 * </PRE>
 */
public class FuncIfOp
    implements FPFunction
{
  /**
   * Cached merged type of the two branches; 32 means not yet computed.
   */
  private int    mValueType  = 32;

  public String getName()
  {
    return "?";
  }

  public int getAllValidReturnTypes(FPParameter[] args)
  {
    // Reads args[1] and args[2] directly, so it needs at least three arguments.
    return calcValueType(args[1], args[2]);
  }
  
  /** 
   * Returns the value-type that can be used in association with the specified
   * two data types.
   */
  private static int getValueType(int initDataType, int t1, int t2)
  {
    // Merges two type masks. A zero mask takes the other one, and the first shared kind wins in
    // this order: boolean (4), date (8), any of 0xd (1|4|8, reported as numeric 1), then string
    // (2). For example, t1=1 with t2=8 shares neither 4 nor 8, but both hit 0xd, giving 1; t1=2
    // with t2=1 matches nothing and returns initDataType.
    int dataType = initDataType;
    
    if (t1 == t2 && t1 == 0)
      return dataType;
    if (t1 == 0)
      t1 = t2;
    else if (t2 == 0)
      t2 = t1;

    if ((t1 & FPData.TYPE_BOOLEAN) != 0 && (t2 & FPData.TYPE_BOOLEAN) != 0) {
      dataType = FPData.TYPE_BOOLEAN;
    } else if ((t1 & FPData.TYPE_DATE) != 0 && (t2 & FPData.TYPE_DATE) != 0) {
      dataType = FPData.TYPE_DATE;
    } else if ((t1 & 0xd) != 0
               && (t2 & 0xd) != 0) {
      dataType = FPData.TYPE_NUMERIC;
    } else if ((t1 & FPData.TYPE_STRING) != 0 && (t2 & FPData.TYPE_STRING) != 0) {
      dataType = FPData.TYPE_STRING;
    }
    
    return dataType;
  }

  /** 
   * Calculate the value type returned by this function.
   */
  private int calcValueType(FPParameter arg1, FPParameter arg2)
  {
    if (mValueType == 32) {
      int t1 = arg1.getAllValidReturnTypes();
      int t2 = arg2.getAllValidReturnTypes();
      // Falls back to string (2) when the branch types share no kind.
      mValueType = getValueType(FPData.TYPE_STRING, t1, t2);
    }
    return mValueType;
  }

  public boolean validate(FPParameter[] args,
                          int allPossibleExpectedReturnType,
                          Vector errors)
  {
    String cname = "'" + getName() + "'";
    if(args.length != 3)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), "3"));
      return false;
    }
    // Runs before the per-argument checks and fills the cached type as a side effect.
    if ((allPossibleExpectedReturnType & calcValueType(args[1], args[2])) == 0) {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, FPData.convertTypeToString(allPossibleExpectedReturnType), "boolean"));
      return false;
    }

    int t1 = args[0].getAllValidReturnTypes();
    int t2 = args[1].getAllValidReturnTypes();
    int t3 = args[2].getAllValidReturnTypes();

    if ((t1 & FPData.TYPE_BOOLEAN) == 0) {
      errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "1", FPData.convertTypeToString(t1), "boolean"));
      return false;
    }

    // NOTE: inconsistent value-types among 2nd and 3rd parameters
    //       are rejected here.
    int tt = getValueType(32, t2, t3);
    // With 32 as the fallback, an unmergeable pair becomes detectable: 32 comes back only when the
    // branches share no kind, such as a string and a number.
    if (tt == 32) {
      errors.add(FPErrorMsgToken.ERR_FML_PARAM_INC.getMessage(cname, "2, 3", "[" +FPData.convertTypeToString(t2)+ "], [" + FPData.convertTypeToString(t3)+ "]"));
      return false;
    }
    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    FPData cond = args[0].computeValue(context);
    // A null condition yields NULL without computing either branch.
    if(cond.isNull()) {// NULL value was specified instead of a conditional predicate.
      return FPData.NULL;
    }

    FPParameter argValue = cond.getValueAsBoolean() ? args[1]: args[2];
    return argValue.computeValue(context);
  }
}
