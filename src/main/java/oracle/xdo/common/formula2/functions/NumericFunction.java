/*
 * Base for one-number functions whose NumberCalc operation (abs, round, ceil or floor) is picked
 * by mFuncCode, while mMaxNoOfArgument allows an optional second argument. validate checks the
 * argument count against 1..mMaxNoOfArgument, the numeric result type and the first argument's
 * types. The second argument's type is left to evaluate. evaluate returns the null numeric
 * constant when the first value is null or either value is non-numeric, logging type problems at
 * statement level. Otherwise it dispatches on mFuncCode.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.formula2.impl.NumberCalc;
import oracle.xdo.common.log.Logger;

public abstract class NumericFunction implements FPFunction {
	enum FuncCode {
		ABS, ROUND, CEIL, FLOOR
	};

    // abs (number), round (number [,number]), floor(number [, number]), ceiling (number [, number])
	protected int mMaxNoOfArgument = 1;
	/**
	 * With these defaults, a subclass that sets neither field behaves as abs with one argument.
	 */
	protected FuncCode mFuncCode = FuncCode.ABS;

	public int getAllValidReturnTypes(FPParameter[] args) {
		return FPData.TYPE_NUMERIC;
	}

	public boolean validate(FPParameter[] args, int expectedReturnType,
		Vector errors) {
		String cname = "Function " + getName();

		// For example, with mMaxNoOfArgument 2, counts 1 and 2 pass, while 0 or 3 fail with the
		// range "1..2" in the message.
		if ((args.length < 1) || (args.length > (mMaxNoOfArgument))) {
			errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname,
					String.valueOf(args.length),
					"1.." + String.valueOf(mMaxNoOfArgument)));

			return false;
		}

		if ((expectedReturnType & FPData.TYPE_NUMERIC) == 0) {
			errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
					FPData.convertTypeToString(expectedReturnType),
					"numeric"));

			return false;
		}

		int t = args[0].getAllValidReturnTypes();

		if ((t & FPData.TYPE_NUMERIC) == 0) {
			errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname,
					"1", FPData.convertTypeToString(t),
					"numeric"));

			return false;
		}

		return true;
	}

	public FPData evaluate(FPContext context, FPParameter[] args) {
		String fname = getName();
		FPData rdata = FPData.NULL_NUMERIC;
		FPData v1 = args[0].computeValue(context);
		// v2 stays null when a second argument is not allowed or not given, and that null is
		// passed to round, ceil and floor.
		FPData v2 = null;
		NumberCalc nc = ((DefaultContext) context).getNumberCalc();

		if ((mMaxNoOfArgument > 1) && args.length > 1) {
			v2 = args[1].computeValue(context);

			int t2 = v2.getType();

			// This check runs before the first argument's null test, so a non-numeric second
			// argument returns null even when the first is valid.
			if ((t2 & FPData.TYPE_NUMERIC) == 0) {
				Logger.log("Function " + fname
					+ "'s second parameter is of type "
					+ FPData.convertTypeToString(t2) + ", expected a "
					+ "numeric type.", Logger.STATEMENT);

				return rdata;
			}
		}

		if (v1.isNull()) {
			return rdata;
		}

		int t1 = v1.getType();

		if ((t1 & FPData.TYPE_NUMERIC) != 0) {
			switch (mFuncCode) {
				case ABS:
					rdata = nc.abs(v1);

					break;

				case ROUND:
					rdata = nc.round(v1, v2);

					break;

				case CEIL:
					rdata = nc.ceil(v1, v2);

					break;

				case FLOOR:
					rdata = nc.floor(v1, v2);

					break;
			}
		} else {
			Logger.log("Function " + fname
				+ "'s first parameter is of type "
				+ FPData.convertTypeToString(t1) + ", expected a "
				+ "numeric type.", Logger.STATEMENT);
		}

		return rdata;
	}
}
