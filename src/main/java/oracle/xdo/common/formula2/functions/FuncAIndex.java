/*
 * Index function that reads one element of an array operand at a numeric position and wraps it as
 * a scalar FPData. validate requires the first argument's possible types to include array and the
 * second's to include numeric. evaluate then converts the element according to its Java class.
 */
package oracle.xdo.common.formula2.functions;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/**
 * Provides index-based access to a token array.
 */
public class FuncAIndex implements FPFunction
{
  public String getName()
  {
    return "@TKN-INDEX";
  }
  
  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.TYPE_NUMERIC | FPData.TYPE_STRING | FPData.TYPE_BOOLEAN | FPData.TYPE_DATE;
  }

  public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors)
  {
    String cname = "index";
    if (args.length != 2)
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_PARAMS
                       .getMessage(cname, String.valueOf(args.length), "2") );
      return false;
    }
    int t1 = args[0].getAllValidReturnTypes();
    int t2 = args[1].getAllValidReturnTypes();
    if ((t1 & FPData.TYPE_ARRAY) == 0 )
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_PARAM_WT2
                       .getMessage(cname, "1", FPData.convertTypeToString(t1), "array") );
      return false;
    }
    if ((t2 & FPData.TYPE_NUMERIC) == 0 )
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_PARAM_WT2
                       .getMessage(cname, "2", FPData.convertTypeToString(t2), "integer") );
      return false;
    }
    return true;
  }
  
  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    String cname = "index";

    FPData rv = FPData.NULL_STRING;
    
    FPData d1 = args[0].computeValue(context);
    FPData d2 = args[1].computeValue(context);
    // A null array or a null index yields the null string rather than an error.
    if (d1.isNull() || d2.isNull())
      return rv;
    
    // The position is the numeric value read as a long and narrowed to int; a null element at that
    // position also gives the null string.
    int pos = (int)d2.getValueAsLong();
    Object v = d1.getValue(pos);
    if (v == null)
      return rv;
    
    // Long, Double, BigDecimal, String and Date keep their own type; anything else, including a
    // Boolean, becomes its toString text.
    if (v instanceof Long)
      rv = FPData.create( (Long)v );
    else if (v instanceof Double)
      rv = FPData.create( (Double)v );
    else if (v instanceof BigDecimal)
      rv = FPData.create( (BigDecimal)v );
    else if (v instanceof String)
      rv = FPData.create( (String)v );
    else if (v instanceof Date)
      rv = FPData.create( (Date)v );
    else
      rv = FPData.create( v.toString() );
    
    return rv;
  }
}
