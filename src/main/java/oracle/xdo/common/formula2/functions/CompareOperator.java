/*
 * Shared base for the binary comparison operators, where each subclass supplies only the operator
 * name through getName. validate checks at parse time that there are exactly two non-array
 * operands whose possible-type masks overlap and that a boolean result is acceptable. evaluate
 * computes both operands and picks a common type with getValueType. It reduces the comparison to a
 * negative, zero or positive int, then maps that to a boolean using the name's first character and
 * whether the name has two characters.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Date;
import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.formula2.impl.NumberCalc;

/**
 * Compare operator for <, >, ==, >=, <=, !=. The supported data types are<br>
 * <ul><li>numeric</li>
 * <li>string</li>
 * <li>date</li>
 * <li>boolean</li></ul>
 * In case of type difference, automatic type conversion is applied.  String type is the last
 * resort for conversion : *  eg. "1" =&lt; 10 returns TRUE.
 * Well-formatted date string can be converted to date type and can be compared with date.
 *
 */
public abstract class CompareOperator implements FPFunction
{
  /**
   * Comparisons always yield a boolean, so this bit is both the reported return type and the bit
   * validate requires in the expected-type mask.
   */
  static final int RETURN_TYPE = FPData.TYPE_BOOLEAN;
  
  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return RETURN_TYPE;
  }

  public boolean validate(FPParameter[] args,
                          int expectedReturnType,
                          Vector errors) throws XDORuntimeException
  {
    String cname = "'" + getName() + "'";
    
    if(args.length != 2)
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_PARAMS
                       .getMessage(cname, String.valueOf(args.length), "2") );
      return false;
    }
    if((expectedReturnType & RETURN_TYPE) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE
        .getMessage(cname, FPData.convertTypeToString(expectedReturnType), "boolean") );
      return false;
    }
    int t1 = args[0].getAllValidReturnTypes();
    int t2 = args[1].getAllValidReturnTypes();

    if( (t1 & FPData.TYPE_ARRAY) != 0 || (t2 & FPData.TYPE_ARRAY) != 0)
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_PARAM_NOTA.getMessage(
          cname, FPData.convertTypeToString(t1)+", "+FPData.convertTypeToString(t2) ));
      return false;
    }
    // Types are bit masks of possible return types, so validation passes whenever the two masks
    // share at least one bit; an operand that may be numeric or string can still be compared with
    // a numeric one.
    if (t1 == t2)
      return true;

    if ((t1&t2) == 0)
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_PARAM_INC.getMessage(
          cname,  "1, 2",  "["+FPData.convertTypeToString(t1)+
          "], ["+FPData.convertTypeToString(t2)+"]") );

      return false;
    }
    return true;
  }


  /**
   * Returns a type under which both operands are compared.  In case of
   * type mismatch, it tries to find compatible type.
   */
  private static int getValueType(int t1, int t2)
  {
    int dataType = FPData.TYPE_STRING;

    if(t1 == t2 && t1==0)
    {
      return dataType;
    }
    // A NULL operand takes the type of the other operand
    if(t1 == 0)
    {
      t1 = t2;
    }
    else if(t2 == 0)
    {
      t2 = t1;
    }
    // Checks run in priority order: boolean, then date, then numeric when both sides carry any of
    // numeric, boolean or date bits, then string. For example, boolean against numeric fails the
    // first two tests and is compared numerically, and a pair matching none of them keeps the
    // string default.
    if((t1 & FPData.TYPE_BOOLEAN) != 0   &&
       (t2 & FPData.TYPE_BOOLEAN) != 0)
    {
      dataType = FPData.TYPE_BOOLEAN;
    }
    else if((t1 & FPData.TYPE_DATE) != 0 &&
            (t2 & FPData.TYPE_DATE) != 0)
    {
      dataType = FPData.TYPE_DATE;
    }
    else if((t1 & (FPData.TYPE_NUMERIC | FPData.TYPE_BOOLEAN | FPData.TYPE_DATE)) != 0 &&
       (t2 & (FPData.TYPE_NUMERIC | FPData.TYPE_BOOLEAN | FPData.TYPE_DATE)) != 0)
    {
      dataType = FPData.TYPE_NUMERIC;
    }
    else if((t1 & FPData.TYPE_STRING) != 0 &&
            (t2 & FPData.TYPE_STRING) != 0)
    {
      dataType = FPData.TYPE_STRING;
    }
    return dataType;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    String op = getName();
    char c1 = op.charAt(0);
    // Two-character names are the inclusive forms, so "<=" and ">=" include equality, while "=="
    // and "!=" are only recognised with length 2; a one-character "<" or ">" is strict.
    boolean isEqual = op.length() == 2;
    FPData a1 = args[0].computeValue(context);
    FPData a2 = args[1].computeValue(context);

    int comp = 0;
    if(a1.isNull() || a2.isNull())
    {
      // With a null operand only "==" and "!=" give an answer, and every other operator returns
      // the null boolean. comp becomes +1 when only a2 is null, -1 when only a1 is null and 0 when
      // both are null, so null == null is true and null != 5 is true.
      if(c1 != '=' && c1 != '!' || !isEqual)
      {
        return FPData.NULL_BOOL;
      }
      comp = 0;
      if(!a1.isNull())
        comp++;
      if(!a2.isNull())
        comp--;
    }
    else
    {
      // Find compatible data type
      int t1 = a1.getType();
      int t2 = a2.getType();
      int dataType = getValueType(t1, t2);
  
      // Get values and compute
      if((dataType & FPData.TYPE_NUMERIC) != 0)
      {
        // The context must be a DefaultContext or this cast throws ClassCastException.
        NumberCalc nc =
          ((DefaultContext)context).getNumberCalc();
        comp = nc.compare(a1, a2);
      }
      else if((dataType & FPData.TYPE_DATE) != 0)
      {
        Date v1 = a1.getValueAsDate();
        Date v2 = a2.getValueAsDate();
        comp = v1.compareTo(v2);
      }
      else
      if((dataType & FPData.TYPE_BOOLEAN) != 0)
      {
        Boolean v1 = a1.getValueAsBoolean();
        Boolean v2 = a2.getValueAsBoolean();
        comp = v1.compareTo(v2);    
      }
      else
      {
        // The string fallback compares lexicographically by char value, so "10" < "9" is true.
        String v1 = a1.getValueAsString();
        String v2 = a2.getValueAsString();
        comp = v1.compareTo(v2);
      }  
    }
    // Generate the boolean result
    boolean result = false;
    // A name outside the six recognised forms leaves result false.
    if (c1 == '<')
    {
      if (isEqual)
        result = comp <= 0 ? true : false;
      else
        result = comp < 0 ? true : false;
    }
    else if (c1 == '>')
    {
      if (isEqual)
        result = comp >= 0 ? true : false;
      else
        result = comp > 0 ? true : false;
    }
    else if (c1 == '=' && isEqual)
    {
        result = comp == 0 ? true : false;
    }
    else if (c1 == '!' && isEqual)
    {
      result = comp != 0 ? true : false;
    }
    return FPData.create(Boolean.valueOf(result));
  }
}
