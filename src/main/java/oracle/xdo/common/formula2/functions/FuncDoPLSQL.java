/*
 * Provides doplsql, which evaluates its single argument to a string, passes it to the context's
 * doPLSQL and wraps the boolean outcome. validate requires exactly one argument and a caller that
 * accepts boolean (bit 4).
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

/**
 * FuncDoPLSQL executes a PL/SQL string through the context.
 * <pre>
 * doplsql() fpfunction
 * Usage Type   Parameter
 *
 *   (1)        doplsql(plsql_string)    -&gt; boolean / XDORuntimeException
 * </pre>
 */
public class FuncDoPLSQL
  implements FPFunction
{
  public String getName()
  {
    return "doplsql";
  }

  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.TYPE_BOOLEAN;
  }
  
 
  public boolean validate(FPParameter[] args, int allPossibleExpectedReturnType, Vector errors)
    throws XDORuntimeException
  {
    String cname = getName();

    if(args.length != 1)
    {
      errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), "1"));
      return false;
    }

    if((allPossibleExpectedReturnType&FPData.TYPE_BOOLEAN) == 0)
    {
      errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, 
                                                        FPData.convertTypeToString(allPossibleExpectedReturnType), "boolean"));
      return false;
    }

    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
    throws XDORuntimeException
  {
    FPData rdata = args[0].computeValue(context);
    // A null argument gives a null boolean without contacting the context.
    if(rdata.isNull()) {
      return FPData.NULL_BOOL;
    }

    String plsql = rdata.getValueAsString();
    boolean result = false;

    try {
      result = context.doPLSQL(plsql);
    } catch(XDOException e) {
      // A checked XDOException is logged at level 5 with the statement text, then rethrown
      // unchecked, so evaluation stops instead of returning false.
      Logger.log("SQLException in '"+getName()+"', sql='"+plsql+"'.", Logger.ERROR);
      throw new XDORuntimeException(e);
    }

    rdata = FPData.create(Boolean.valueOf(result));

    return rdata;
  }
}
