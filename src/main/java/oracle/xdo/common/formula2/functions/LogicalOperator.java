/*
 * Base for boolean operators whose arity and behaviour follow the name a subclass returns from
 * getName. The names "!" and "not" take one argument and negate it. Every other name takes two
 * arguments and is treated as or when it starts with '|' or 'o', and as and otherwise. validate
 * checks the arity, the boolean result type and each argument's possible types, stopping at the
 * first error. evaluate computes the operands lazily, and any null or non-boolean operand yields
 * the null boolean constant.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.log.Logger;

public abstract class LogicalOperator implements FPFunction {
	// boolean type flag
	final static int RETURN_TYPE = FPData.TYPE_BOOLEAN;
	final static int VALUE_TYPE = FPData.TYPE_BOOLEAN;

	public int getAllValidReturnTypes(FPParameter[] args) {
		return RETURN_TYPE;
	}

	public boolean validate(FPParameter[] args, int expectedReturnType,
		Vector errors) throws XDORuntimeException {
		// Quoting makes messages show the operator as, for example, 'and'.
		String cname = "'" + getName() + "'";
		int argNumber = 2;

		if ("!".equals(getName()) || "not".equals(getName())) {
			argNumber = 1;
		}

		if (args.length != argNumber) {
			errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname,
					String.valueOf(args.length), String.valueOf(argNumber)));

			return false;
		}

		if ((expectedReturnType & RETURN_TYPE) == 0) {
			errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
					FPData.convertTypeToString(expectedReturnType),
					"boolean"));

			return false;
		}

		// args.length already equals argNumber here, so every argument is checked.
		for (int i = 0; i < argNumber; i++) {
			int t = args[i].getAllValidReturnTypes();

			if ((t & VALUE_TYPE) == 0) {
				errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname,
						String.valueOf(i + 1), FPData.convertTypeToString(t),
						"boolean"));

				return false;
			}
		}

		return true;
	}

	public FPData evaluate(FPContext context, FPParameter[] args)
		throws XDORuntimeException {
		int argNumber = 2;
		String fname = getName();

		if ("!".equals(fname) || "not".equals(fname)) {
			argNumber = 1;
		}

		if (argNumber == 1) {
			FPData a1 = args[0].computeValue(context);

			if (a1.isNull()) {
				return FPData.NULL_BOOL;
			} else {
				int t1 = a1.getType();

				if ((t1 & VALUE_TYPE) != 0) {
					boolean result = !a1.getValueAsBoolean()
						.booleanValue();
					return FPData.create(Boolean.valueOf(result));
				}
			}
		} else {
			// Only the first character picks the operation, so "or" and "|" share the or path, and
			// any name not starting with '|' or 'o' ends in the and path.
			char op = fname.charAt(0);
			FPData a1 = args[0].computeValue(context);

			if (a1.isNull()) {
				return FPData.NULL_BOOL;
			} else {
				int t1 = a1.getType();

				if ((t1 & VALUE_TYPE) != 0) {
					boolean result1 = a1.getValueAsBoolean()
						.booleanValue();

					// short cut -- if a1 is true (or), then a2 won't be computed
					if (((op == '|') || (op == 'o')) && result1) {
						return FPData.create(Boolean.valueOf(result1));
					}

					// short cut -- if a1 is false (and), then a2 won't be computed
					if (((op == '&') || (op == 'a')) && !result1) {
						return FPData.create(Boolean.valueOf(result1));
					}

					// Computed only when the first operand did not already decide the result, so
					// the second argument's evaluation, and any effects it has, happen only then.
					FPData a2 = args[1].computeValue(context);

					if (a2.isNull()) {
						return FPData.NULL_BOOL;
					} else {
						int t2 = a2.getType();

						if ((t2 & VALUE_TYPE) != 0) {
							boolean result2 = a2.getValueAsBoolean()
								.booleanValue();

							if ((op == '|') || (op == 'o')) // or
							{
								return FPData.create(Boolean.valueOf(result1
										|| result2));
							} else // and
							{
								return FPData.create(Boolean.valueOf(result1
										&& result2));
							}
						}

						Logger.log(this, fname
							+ ": Failed to convert '" + a2.toString()
							+ "' to a boolean.", Logger.ERROR);
					}
				}

				Logger.log(this, fname
					+ ": Failed to convert '" + a1.toString()
					+ "' to a boolean.", Logger.ERROR);
			}
		}

		// Final fallback for a non-boolean operand in either branch; the one-argument branch
		// reaches it without logging.
		return FPData.NULL_BOOL;
	}
}
