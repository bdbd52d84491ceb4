/*
 * Binary "+" operator limited to numbers. validate checks for exactly two arguments whose possible
 * types include numeric, and that a numeric result is acceptable. evaluate repeats the numeric
 * check on the computed values and hands the sum to the context's NumberCalc.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.formula2.impl.NumberCalc;
import oracle.xdo.common.log.Logger;

/**
 * Add operator. At this moment, this only supports <br>
 * &lt;num> + &lt;num><br>
 * Other types such as <br>
 * &lt;string> + &lt;string> and  &lt;date> + &lt;num>
 * are not supported yet.
 *
 */
public class FuncAdd extends NumericOperator
{
  /**
   * The single accepted type, used for both operands and for the result.
   */
  final static int VALID_TYPE = FPData.TYPE_NUMERIC;
  
  public String getName()
  {
    return "+";
  }

  public boolean validate(FPParameter[] args,
                          int expectedReturnType,
                          Vector errors) throws XDORuntimeException
  {
    String cname = "'" + getName() + "'";

    // The argument count is checked first so the later reads of args[0] and args[1] cannot go out
    // of bounds.
    if(args.length != 2)
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_PARAMS
                       .getMessage(cname, String.valueOf(args.length), "2") );
      return false;
    }
    if((expectedReturnType & VALID_TYPE) == 0)
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
                            FPData.convertTypeToString(expectedReturnType), "numeric") );
      return false;
    }
    int t1 = args[0].getAllValidReturnTypes();
    int t2 = args[1].getAllValidReturnTypes();

    if((t1 & VALID_TYPE) == 0)
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_PARAM_WT.getMessage(cname, "1", "numeric") );
      return false;
    }
    if((t2 & VALID_TYPE) == 0)
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_PARAM_WT.getMessage(cname, "2", "numeric") );
      return false;
    }
    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args) throws XDORuntimeException
  {
    FPData rdata = FPData.NULL_NUMERIC;
    FPData a1 = args[0].computeValue(context);
    FPData a2 = args[1].computeValue(context);
    
    int t1 = a1.getAllValidReturnTypes();
    int t2 = a2.getAllValidReturnTypes();

    // The computed values are checked again because parse-time masks only say an operand may be
    // numeric. A non-numeric value is logged at statement level and the null numeric is returned
    // instead of throwing.
    if((t1 & VALID_TYPE) == 0 ||
       (t2 & VALID_TYPE) == 0  )
    {
      Logger.log("'"+getName()+
                 "': Can't add '"+a1.getValueAsString()+
                 "' and '"+a2.getValueAsString()+"'"+
                 " because they are not numeric.", Logger.STATEMENT);
    }
    else
    {
      // Requires the context to be a DefaultContext, otherwise the cast throws ClassCastException.
      NumberCalc nc =
        ((DefaultContext)context).getNumberCalc();
      rdata = nc.add(a1, a2);
    }
    return rdata;
  }
}
