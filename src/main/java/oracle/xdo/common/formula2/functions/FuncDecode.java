/*
 * Implements the decode formula function in three modes chosen from the argument types. With a key
 * array alone it returns the 0-based index of the matching key. With a key array and a value array
 * it returns the value at that index. Otherwise the arguments after the tested value are read as
 * key/value pairs. whichUsageMode and calcValueType each store their first answer in a field, so
 * validate, getAllValidReturnTypes and evaluate all use the mode and type set by the first
 * argument list seen. A trailing argument, when the count allows one, is the default returned on
 * no match or a null tested value.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/**
 * FuncDecode handles one of these:
 * <pre>
 * decode(s) fpoperator
 *   Usage Type   Parameter
 *     (1)        decode(keyValue,keyArray)                -&gt; keyIndex | null
 *     (2)        decode(keyValue,keyArray,valueArray)     -&gt; valueArray[keyIndex] | null 
 *     (3)        decode(keyValue1,value1, ..., valueN)    -&gt; valueN   | null
 * </pre>
 */
public class FuncDecode
  implements FPFunction
{
  /// second argument is an array: decode(value,Array)
  private final static int HAS_KEY_ARRAY      = 0x01;
  /// third argument is an array
  private final static int HAS_VAL_ARRAY      = 0x02;
  /// decode(value,Array,Array)
  private final static int HAS_BOTH_ARRAY     = HAS_KEY_ARRAY | HAS_VAL_ARRAY;

  /**
   * Return-type mask cached by calcValueType, where 32 means not yet computed. The bits checked
   * across these functions are 1 numeric, 2 string, 4 boolean, 8 date and 0x10 array, so 15 allows
   * any scalar.
   */
  private int     mValueType = 32;
  /**
   * Cached usage mode built from HAS_KEY_ARRAY and HAS_VAL_ARRAY; -1 means not yet computed and 0
   * means pair mode.
   */
  private int     mUsageMode = -1;

  public String getName()
  {
    return "decode";
  }

  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return calcValueType(args);
  }
  
  /** 
   * Returns the value-type that can be used in association with the specified
   * two data types.
   */
  private static int getValueType(int initDataType, int t1, int t2)
  {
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

  /// return the possible return types of this function
  private int calcValueType(FPParameter[] args)
  {
    // Computed once per instance. Key-array mode returns an index, so its type is numeric (1). The
    // other modes take the type of the trailing default when one exists and 15 otherwise; for
    // example, decode(x,'a',1,'b',2,0) has 6 arguments, so the type is that of the final 0.
    if (mValueType == 32) {
      int usageMode = whichUsageMode(args);
      if (usageMode == HAS_KEY_ARRAY) {
        mValueType = FPData.TYPE_NUMERIC;
      } else if (usageMode == HAS_BOTH_ARRAY) {
        if (args.length == 4) {
          mValueType = args[3].getAllValidReturnTypes();
        } else {
          mValueType = 15;
        }
      } else {
        if (args.length >=  3) {
          int argCount = args.length;
          if (argCount %2 == 0) {
            mValueType = args[argCount-1].getAllValidReturnTypes();
          } else {
            mValueType = 15;
          }
        } else {
          mValueType = 15;
        }
      }
    }
    return mValueType;
  }

  /** Detect a usage type */
  private int whichUsageMode(FPParameter[] args)
  {
    // Only the array bit (0x10) of the second and third arguments decides the mode. A value array
    // counts only after a key array, so an array in third place alone still gives pair mode.
    if (mUsageMode < 0) {
      mUsageMode = 0;
      if (args.length >= 2 &&
          (args[1].getAllValidReturnTypes() & FPData.TYPE_ARRAY) != 0) {
        mUsageMode = HAS_KEY_ARRAY;
        if (args.length >= 3 &&
            (args[2].getAllValidReturnTypes() & FPData.TYPE_ARRAY) != 0) {
          mUsageMode |= HAS_VAL_ARRAY;
        }
      }
    }
    return mUsageMode;
  }
  
  public boolean validate(FPParameter[] args, int allPossibleExpectedReturnType, Vector errors)
  {
    // Allowed argument counts per mode: 3 to 4 with both arrays, where the 4th is the default; 2
    // to 3 with a key array, where the 3rd is the default; and at least 3 in pair mode.
    int usageMode = whichUsageMode(args);

    String cname = "'" + getName() + "'";
    if (usageMode == HAS_BOTH_ARRAY) {
      if (args.length !=3 && args.length !=4) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), "3 - 4"));
        return false;
      }
    } else if (usageMode == HAS_KEY_ARRAY) {
      if (args.length !=2 && args.length !=3) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), "2 - 3"));
        return false;
      }
    } else {
      if (args.length < 3) {
        errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), ">= 3"));
        return false;
      }
    }

    // Fills mValueType, which the return-type check below reads directly.
    calcValueType(args);
    
    // Fails when no type the caller accepts overlaps the types this call can return.
    if ((allPossibleExpectedReturnType & mValueType) == 0) {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, FPData.convertTypeToString(allPossibleExpectedReturnType),
                                                        FPData.convertTypeToString(mValueType)));
      return false;
    }
    
    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    int    findex = -1;

    // Sets mUsageMode even if validate was never called, because the code below reads the field
    // directly.
    whichUsageMode(args);

    FPData data1    = args[0].computeValue(context);
    FPData result   = FPData.NULL;
    
    /* set the default value only if it is specified. */
    if(mUsageMode == HAS_BOTH_ARRAY) {
      if (args.length == 4)
        result = args[3].computeValue(context);
    } else if (mUsageMode == HAS_KEY_ARRAY) {
      if (args.length == 3)
        result = args[2].computeValue(context);
    } else {
      // In pair mode a default exists only with an even count of at least 4; for example,
      // decode(x,'a',1,0) has four arguments, so its default is 0.
      if (args.length%2 == 0 && args.length >= 4)
        result = args[args.length-1].computeValue(context);
    }

    // A null tested value returns the default (or NULL) before any key is evaluated.
    if (data1.isNull())
      return result;

    Object value = data1.getValue();
    
    if ((mUsageMode & HAS_KEY_ARRAY) != 0)
    {
      FPData keyData = args[1].computeValue(context);
      int    keyCount = keyData.getArrayLength();

      // Keys are matched with equals on the raw values, and the first equal key wins. Values of
      // different Java classes never match, and an empty key array leaves findex at -1.
      for (int i = 0; i < keyCount; i++) {
        Object keyValue = keyData.getValue(i);
        if (value.equals(keyValue)){
           findex = i;
           break;  /* found */
        }
      }
      if (mUsageMode == HAS_BOTH_ARRAY) {
        FPData data2 = args[2].computeValue(context);
        // The index applies only when it lies inside the value array. For example,
        // decode('b',['a','b'],['x']) finds index 1, which is out of range, so the default or NULL
        // is returned.
        if (findex >= 0 && findex < data2.getArrayLength())
          result = data2.getValueAsFPData(findex);

        return result;
      }

      if(findex < 0)
        return result; // not found: keep the default result

      // Returns the 0-based position as a Long; for example, decode('b',['a','b']) gives 1.
      result = FPData.create(new Long(findex));
      return result;
    }

    /* Compare "value" with pair of args(). */
    int paramLng = args.length;

    // Dropping the trailing default leaves only pairs. With 6 arguments paramLng becomes 5, so
    // keys at positions 1 and 3 are compared and the values at 2 and 4 are returned.
    if (paramLng%2 == 0) {
      --paramLng;
    }

    for(int i = 1; i < paramLng; i += 2)
    {
      FPData keyData  = args[i].computeValue(context);
      // A null key is skipped, so it can never select its value.
      if(keyData.isNull())
        continue;

      Object keyValue = keyData.getValue(); 
      // Only the value paired with the first matching key is evaluated; the values of the other
      // pairs are never computed.
      if (value.equals(keyValue)) {
        // Found
        result = args[i+1].computeValue(context);
        break;
      }
    }

    return result;
  }
}
