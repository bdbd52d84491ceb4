/*
 * Registers round as a NumericFunction, setting mMaxNoOfArgument to 2 and mFuncCode to
 * FuncCode.ROUND.
 */
package oracle.xdo.common.formula2.functions;

public class FuncRound extends NumericFunction {

        public FuncRound() {
                mMaxNoOfArgument = 2;
                mFuncCode = FuncCode.ROUND;

        }

        public String getName() {
                return "round";
        }


}
