/*
 * Base for the aggregate functions min, max, avg and sum, selected by the subclass's getName.
 * validate requires at least one argument and checks every argument against the numeric and array
 * flags. It collects all type errors instead of stopping at the first. evaluate flattens array
 * arguments into one list and counts the non-null entries. It then hands the whole list, nulls
 * included, to the matching NumberCalc method. No non-null values, or an unrecognised name, gives
 * the null numeric constant.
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

public abstract class MultiArgsFunction implements FPFunction {
	public int getAllValidReturnTypes(FPParameter[] args) {
		return FPData.TYPE_NUMERIC;
	}

	public boolean validate(FPParameter[] args, int expectedReturnType,
		Vector errors) {
		// numeric or array flags
		final int VALID_TYPE = 0x11;
		String cname = "'" + getName() + "'";

		if (args.length <= 0) {
			errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname,
					String.valueOf(args.length), "1 or more"));

			return false;
		}

		if ((expectedReturnType & FPData.TYPE_NUMERIC) == 0) {
			errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname,
					FPData.convertTypeToString(expectedReturnType),
					"numeric"));

			return false;
		}

		// rstatus lets the loop continue, so each wrongly typed argument gets its own message.
		boolean rstatus = true;

		for (int i = 0; i < args.length; i++) {
			int t = args[i].getAllValidReturnTypes();

			if ((t & VALID_TYPE) == 0) {
				errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname,
						String.valueOf(i + 1), FPData.convertTypeToString(t),
						"numeric/array"));
				rstatus = false;
			}
		}

		return rstatus;
	}

	public FPData evaluate(FPContext context, FPParameter[] args) {
		int n = args.length;
		String fname = getName();
		int dataType = FPData.TYPE_NUMERIC;
		FPData[] data = null;
		Vector arrData = new Vector();
		FPData rdata = FPData.NULL_NUMERIC;
		NumberCalc nc = ((DefaultContext) context).getNumberCalc();
		int i;

		for (i = 0; i < n; i++) {
			FPData d = args[i].computeValue(context);

			if (d.isArray()) {
				// add all its elements to the list
				for (int j = 0; j < d.getArrayLength(); j++) {
					// Array elements are read through getValueAsNumber and rewrapped, so they
					// enter the list by their numeric value.
					arrData.addElement(FPData.create(d.getValueAsNumber(j)));
				}
			} else// add d to the list
			{
				arrData.addElement(d);
			}
		}

		data = (FPData[]) arrData.toArray(new FPData[arrData.size()]);
		n = data.length;

		int count = 0;

		for (i = 0; i < n; i++) {
			// dataType starts as the numeric flag and is ANDed with every entry's type, nulls
			// included, so it stays non-zero only while all entries share a flag with it.
			dataType &= data[i].getType();

			if (!(data[i].isNull())) {
				count++;
			}
		}

		if (count == 0) {
			return rdata; // return null number if size/count of data is 0
		}

		if (dataType == 0) {
			dataType = FPData.TYPE_NUMERIC; // the types are mixed; treat them as numeric and convert later.
		}

		if ((dataType & FPData.TYPE_NUMERIC) != 0) {
			if ("min".equals(fname)) {
				rdata = nc.min(data);
			} else if ("max".equals(fname)) {
				rdata = nc.max(data);
			} else if ("avg".equals(fname)) {
				rdata = nc.avg(data);
			} else if ("sum".equals(fname)) {
				rdata = nc.sum(data);
			} else {
				// Matching is exact and case-sensitive; any other name logs an error and leaves
				// the null numeric result.
				Logger.log("Unsupported fuction '" + fname + "'.",
					Logger.ERROR);
			}
		}

		return rdata;
	}
}
