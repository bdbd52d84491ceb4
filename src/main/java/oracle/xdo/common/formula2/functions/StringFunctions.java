/*
 * Base for single-argument functions that return a string. validate checks that there is exactly
 * one argument and that the expected result type includes string, while evaluate is left to
 * subclasses. Unlike the numeric bases, the argument's own type is not checked here, so an
 * argument of any type passes validation.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

public abstract class StringFunctions implements FPFunction {
	public abstract String getName();

	public int getAllValidReturnTypes(FPParameter[] args) {
		return FPData.TYPE_STRING;
	}

	public boolean validate(FPParameter[] args, int expectedReturnType,
		Vector errors) {
		// The name is used unquoted in messages, unlike the quoted names of the operator bases.
		String cname = getName();

		if (args.length != 1) {
			errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname,
					String.valueOf(args.length), "1"));

			return false;
		}

		if ((expectedReturnType & FPData.TYPE_STRING) == 0) {
			errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
					FPData.convertTypeToString(expectedReturnType),
					"string"));

			return false;
		}

		return true;
	}

	public abstract FPData evaluate(FPContext context, FPParameter[] args);
}
