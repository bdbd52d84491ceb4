/*
 * Concatenation function that joins the text of any number of string-typed arguments.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/**
 * Concat function that concatenates &lt;string>, &lt;string>, ...
 *
 */
public class FuncConcat implements FPFunction
{
  public String getName()
  {
    return "concat";
  }
  
  public int getAllValidReturnTypes(FPParameter[] args)
  {
    return FPData.TYPE_STRING;
  }

  public boolean validate(FPParameter[] args,
                          int expectedReturnType,
                          Vector errors)
  {
    String cname = getName();
    // There is no argument-count check, so concat() with no arguments passes validation.
    if((expectedReturnType & FPData.TYPE_STRING) == 0)
    {
      errors.add(
        FPErrorMsgToken.ERR_FML_RETTYPE
                       .getMessage(cname, FPData.convertTypeToString(expectedReturnType), "string") );
      return false;
    }

    for(int i=0; i<args.length; i++)
    {
      int t = args[i].getAllValidReturnTypes();
      // Validation stops at the first argument whose possible types lack string, and the message
      // numbers arguments from 1.
      if((t & FPData.TYPE_STRING) == 0)
      {
        errors.add(
          FPErrorMsgToken.ERR_FML_PARAM_WT2
                         .getMessage(cname, String.valueOf(i+1),
                                     FPData.convertTypeToString(t), "string") );
        return false;
      }
    }

    return true;
  }

  public FPData evaluate(FPContext context, FPParameter[] args)
  {
    FPData rdata = FPData.NULL_STRING;
    StringBuffer sbuf = new StringBuffer();

    for(int i=0; i<args.length; i++)
    {
      FPData val = args[i].computeValue(context);
      // Null values are skipped, so concat("a", null, "b") gives "ab". No arguments, or only
      // nulls, give an empty string rather than the null string.
      if(!val.isNull())
      {
        sbuf.append(val.getValueAsString());
      }
    }
    rdata = FPData.create(sbuf.toString());
    return rdata;
  }
}
