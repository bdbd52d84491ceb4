/*
 * Implements the unary minus operator of the formula engine. At parse time, validate requires
 * exactly one argument. It also requires that both the expected result type and that argument's
 * possible types include the numeric flag. On the first failure it appends one message to errors
 * and returns false. At run time, evaluate computes the argument and negates it through the
 * NumberCalc taken from the context, giving the null numeric constant for a null or non-numeric
 * value.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.formula2.impl.NumberCalc;

public class FuncUMinus implements FPFunction {
	// numeric type flag
	private final static int VALID_TYPE = FPData.TYPE_NUMERIC;

	public String getName() {
		return "@U-MINUS";
	}

	public int getAllValidReturnTypes(FPParameter[] args) {
		return VALID_TYPE;
	}

	public boolean validate(FPParameter[] args, int expectedReturnType,
		Vector errors) throws XDORuntimeException {
		String cname = "U-MINUS";

		if (args.length != 1) {
			errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname,
					String.valueOf(args.length), "1"));

			return false;
		}

		// Types are bit flags, so the AND accepts any expected type set that contains numeric
		// among other flags.
		if ((expectedReturnType & VALID_TYPE) == 0) {
			errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
					FPData.convertTypeToString(expectedReturnType),
					"numeric"));

			return false;
		}

		int t1 = args[0].getAllValidReturnTypes();

		if ((t1 & VALID_TYPE) == 0) {
			errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname,
					"1", FPData.convertTypeToString(t1),
					"numeric"));

			return false;
		}

		return true;
	}

	public FPData evaluate(FPContext context, FPParameter[] args)
		throws XDORuntimeException {
		FPData a1 = args[0].computeValue(context);
		// The cast requires the context to be a DefaultContext; any other FPContext implementation
		// makes it throw ClassCastException.
		NumberCalc nc = ((DefaultContext) context).getNumberCalc();

		if (a1.isNull()) {
			return FPData.NULL_NUMERIC;
		} else {
			int t1 = a1.getType();

			if ((t1 & VALID_TYPE) != 0) {
				return nc.neg(a1);
			}
		}

		// Reached only when the computed value is non-null but lacks the numeric flag.
		return FPData.NULL_NUMERIC;
	}
}
