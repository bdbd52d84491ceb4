/*
 * Supplies, through FPFunctionsListToRegister, the function classes of this package as one list;
 * getClasses builds a new array on each call. A function class added to this package appears in
 * that list only once an entry for it is added here.
 */
package oracle.xdo.common.formula2.functions;

import oracle.xdo.common.formula2.FPFunctionsListToRegister;

public class Registrator implements FPFunctionsListToRegister {
	public Class[] getClasses() {
		return new Class[] {
			FuncAbs.class, FuncAdd.class, FuncAIndex.class, FuncAnd.class,
			FuncAndOp.class, FuncAvg.class, FuncBang.class, FuncCeiling.class,
			FuncConcat.class, FuncDate.class, FuncDecode.class,
			FuncDivide.class, FuncDoPLSQL.class, FuncEqual.class,
			FuncFloor.class, FuncFormatCurrency.class, FuncFormatDate.class,
			FuncFormatNumber.class, FuncGEQ.class, FuncGT.class,
			FuncIF.class, FuncIfOp.class, FuncInStr.class,
			FuncLE.class, FuncLength.class, FuncLEQ.class, FuncLTrim.class,
			FuncMax.class, FuncMin.class, FuncMod.class, FuncMult.class,
			FuncNot.class, FuncNotEqual.class, FuncNumber.class,
			FuncNVL.class, FuncOr.class, FuncOrOp.class, FuncPower.class,
			FuncReplace.class,
			FuncRound.class,
			FuncRTrim.class, FuncSetV.class, FuncString.class,
			FuncSubString.class, FuncSubtract.class, FuncSum.class,
			FuncSysdate.class, FuncToLowerCase.class, FuncToUpperCase.class,
			FuncTrim.class, FuncUMinus.class
		};
	}
}
