/*
 * Base for binary numeric operators that holds only their parse-time checks, leaving evaluation to
 * subclasses. It requires exactly two arguments, an expected result type that includes numeric,
 * and numeric among each argument's possible types. The first argument is checked before the
 * second. Each failure appends one message to errors and returns false, so only the first problem
 * is reported.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public abstract class NumericOperator implements FPFunction {
	// numeric type flag
	static final int VALID_TYPE = FPData.TYPE_NUMERIC;

	public int getAllValidReturnTypes(FPParameter[] args) {
		return FPData.TYPE_NUMERIC;
	}

	public boolean validate(FPParameter[] args, int expectedReturnType,
		Vector errors) throws XDORuntimeException {
		String cname = "'" + getName() + "'";

		if (args.length != 2) {
			errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname,
					String.valueOf(args.length), "2"));

			return false;
		}

		if ((expectedReturnType & VALID_TYPE) == 0) {
			errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
					FPData.convertTypeToString(expectedReturnType),
					"numeric"));

			return false;
		}

		// Both types are fetched up front but tested separately, so the message names the failing
		// position, "1" or "2".
		int t1 = args[0].getAllValidReturnTypes();
		int t2 = args[1].getAllValidReturnTypes();

		if ((t1 & VALID_TYPE) == 0) {
			errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname,
					"1", FPData.convertTypeToString(t1),
					"numeric"));

			return false;
		}

		if ((t2 & VALID_TYPE) == 0) {
			errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname,
					"2", FPData.convertTypeToString(t2),
					"numeric"));

			return false;
		}

		return true;
	}
}
