/*
 * Arithmetic, comparison, rounding and aggregate operations on FPData values, each returning a new
 * FPData or an int. In FLEXIBLE mode the bit flags from getType() of the operands are merged by
 * combineType, and that picks long, double or BigDecimal arithmetic. In BIGDECIMAL mode every
 * operand is read with getValueAsBigDecimal and the result is a BigDecimal. The mode is fixed when
 * the object is built, and no method changes any state, so one instance can be reused across
 * calls. A null-valued operand generally yields FPData.NULL_NUMERIC (or 0 from compare) rather
 * than an exception.
 */
package oracle.xdo.common.formula2.impl;

import java.math.BigDecimal;
import java.math.MathContext;

import oracle.xdo.common.formula2.FPData;

/**
 * NumberCalc class will calculator all number operations. It can automatically
 * decide the return type(long/double/BigDecimal).
 *
 */

public final class NumberCalc {

    /**
     * define number calculation mode.
     */
    public enum DblOrBigDec {
        /**
         * flexible mode.
         */
        FLEXIBLE,

        /**
         * always BigDecimal mode.
         */
        BIGDECIMAL
    }

    // FLEXIBLE: automatically decide the value type when doing calculation.
    // BIGDECIMAL: always return bigdecimal;
    private DblOrBigDec mMode = DblOrBigDec.FLEXIBLE;

    /**
     * NumberCalc constructor.
     *
     * @param mode
     *         calculation mode(flexible or BigDecimal)
     */
    public NumberCalc(DblOrBigDec mode) {

        // The mode is only ever set here and is read by every operation. A null mode matches
        // neither branch test: the binary operations then take their BigDecimal branch, while
        // ceil, floor and round take their non-BigDecimal path.
        this.mMode = mode;
    }

    /**
     * Default NumberCalc constructor.
     */
    public NumberCalc() {

    }


    // type flags: 0x80 long, 0x100 double, 0x200 BigDecimal
    private final int combineType(int t1, int t2) {

        // Bit 0x200 on either side wins over everything else, so a double mixed with a BigDecimal
        // is computed exactly in BigDecimal, e.g. 98.32d + 234.567 becomes a BigDecimal sum.
        if (((t1 & 0x200) != 0x00) || ((t2 & 0x200) != 0x00)) {
            // any is decimal, return decimal
            return 0x200;
        }

        // Long arithmetic is chosen only when neither side has bit 0x100 and both sides have bit
        // 0x80; a long paired with a value carrying neither flag does not qualify.
        if (((t1 & 0x100) == 0x00) && ((t2 & 0x100) == 0x00) && // no double
            ((t1 & t2) & 0x80) != 0x00) { // both t1/ t2 have long

            return 0x80;
        }

        // Every other mix falls back to double, including long plus double (98L and 234.567 give
        // 332.567d) and operands that carry none of the three flags.
        return 0x100;
    }
    
    /**
     * Addition operation
     *
     * @param v1
     *         value1
     *
     * @param v2
     *         value2
     *
     * @return result
     */
    public FPData add(FPData v1, FPData v2) {
        // NULL_NUMERIC is the default answer, returned at once if either operand is null and kept
        // if no branch replaces it.
        FPData result = FPData.NULL_NUMERIC;
        if (v1.isNull() || v2.isNull()) {
            return result;
        }

        if (this.mMode == DblOrBigDec.FLEXIBLE) {
            int type = combineType(v1.getType(), v2.getType());
            switch (type) {
            case 0x80: {
                // Java long addition wraps silently when the sum overflows, and no check is made
                // here.
                long vout = v1.getValueAsLong() + v2.getValueAsLong();
                result = FPData.create(new Long(vout));
                break;
            }
            case 0x200: {
                // BigDecimal addition is exact, so the result's scale is the larger of the two
                // operand scales, e.g. 234.567 + 98.32 gives 332.887.
                BigDecimal vout =
                    v1.getValueAsBigDecimal().add(v2.getValueAsBigDecimal());
                result = FPData.create(vout);
                break;
            }
            default: {
                double vout =
                    v1.getValueAsDouble() + v2.getValueAsDouble();
                result = FPData.create(new Double(vout));
            }
            }
        } else {
            BigDecimal vout =
                v1.getValueAsBigDecimal().add(v2.getValueAsBigDecimal());
            result = FPData.create(vout);
        }
        return result;
    }

    /**
     * Multiplication operation
     *
     * @param v1
     *         value1
     *
     * @param v2
     *         value2
     *
     * @return result
     */
    public FPData mult(FPData v1, FPData v2) {
        FPData result = FPData.NULL_NUMERIC;
        if (v1.isNull() || v2.isNull()) {
            return result;
        }

        if (this.mMode == DblOrBigDec.FLEXIBLE) {
            int type = combineType(v1.getType(), v2.getType());
            switch (type) {
            case 0x80: {
                // As with add, the long product wraps silently on overflow and is not widened to
                // double or BigDecimal.
                long vout = v1.getValueAsLong() * v2.getValueAsLong();
                result = FPData.create(new Long(vout));
                break;
            }
            case 0x200: {
                // BigDecimal multiply is exact and its scale is the sum of the operand scales,
                // e.g. 98.32 × 2.5 has scale 3.
                BigDecimal vout =
                    v1.getValueAsBigDecimal().multiply(v2.getValueAsBigDecimal());
                result = FPData.create(vout);
                break;
            }
            default: {
                double vout =
                    v1.getValueAsDouble() * v2.getValueAsDouble();
                result = FPData.create(new Double(vout));
            }
            }
        } else {
            BigDecimal vout =
                v1.getValueAsBigDecimal().multiply(v2.getValueAsBigDecimal());
            result = FPData.create(vout);
        }
        return result;
    }

    /**
     * Subtraction operation
     *
     * @param v1
     *         value1
     *
     * @param v2
     *         value2
     *
     * @return result
     */
    public FPData subtract(FPData v1, FPData v2) {
        FPData result = FPData.NULL_NUMERIC;
        if (v1.isNull() || v2.isNull()) {
            return result;
        }

        if (this.mMode == DblOrBigDec.FLEXIBLE) {
            int type = combineType(v1.getType(), v2.getType());
            switch (type) {
            case 0x80: {
                // The order is v1 minus v2 in every branch, so swapping the arguments flips the
                // sign of the result.
                long vout = v1.getValueAsLong() - v2.getValueAsLong();
                result = FPData.create(new Long(vout));
                break;
            }
            case 0x200: {
                BigDecimal vout =
                    v1.getValueAsBigDecimal().subtract(v2.getValueAsBigDecimal());
                result = FPData.create(vout);
                break;
            }
            default: {
                double vout =
                    v1.getValueAsDouble() - v2.getValueAsDouble();
                result = FPData.create(new Double(vout));
            }
            }
        } else {
            BigDecimal vout =
                v1.getValueAsBigDecimal().subtract(v2.getValueAsBigDecimal());
            result = FPData.create(vout);
        }
        return result;
    }


    /**
     * Division operation
     *
     * @param v1
     *         value1
     *
     * @param v2
     *         value2
     *
     * @return result
     */
    public FPData divide(FPData v1, FPData v2) {
        FPData result = FPData.NULL_NUMERIC;
        if (v1.isNull() || v2.isNull()) {
            return result;
        }

        if (this.mMode == DblOrBigDec.FLEXIBLE) {
            int type = combineType(v1.getType(), v2.getType());
            switch (type) {
            // Two longs still produce a double quotient, so 7 and 2 give 3.5 instead of the
            // truncated 3.
            case 0x80: {
                long v2v = v2.getValueAsLong();
                // A zero long divisor leaves the result NULL_NUMERIC instead of letting the double
                // division produce an infinity.
                if (v2v != 0) {
                    double vout = (double)v1.getValueAsLong() / (double)v2v;
                    result = FPData.create(new Double(vout));
                }
                break;
            }
            case 0x200: {
                // DECIMAL64 keeps 16 significant digits with half-even rounding, so
                // non-terminating quotients such as 1/3 do not throw. Division by a zero
                // BigDecimal, such as 876 by 0.0, throws and is caught, leaving NULL_NUMERIC.
                try {
                    BigDecimal vout =
                        v1.getValueAsBigDecimal().divide(v2.getValueAsBigDecimal(),
                                                         MathContext.DECIMAL64);
                    result = FPData.create(vout);
                } catch (Exception e) {
                    // result stays NULL_NUMERIC (e.g. division by zero)
                }
                break;
            }
            default: {
                double vout =
                    v1.getValueAsDouble() / v2.getValueAsDouble();
                // Dividing a nonzero double by 0.0 gives an infinity, which is dropped so the
                // result stays NULL_NUMERIC. 0.0/0.0 gives NaN, which is not infinite and is
                // returned as a Double.
                if (!Double.isInfinite(vout)) {
                    result = FPData.create(new Double(vout));
                }
            }
            }
        } else if (v2.getValueAsBigDecimal().signum() != 0) {
            // The signum test above is what keeps this divide from throwing on a zero divisor;
            // zero of any scale, e.g. 0.000, has signum 0.
            BigDecimal vout =
                v1.getValueAsBigDecimal().divide(v2.getValueAsBigDecimal(),
                                                 MathContext.DECIMAL64);
            result = FPData.create(vout);
        }
        return result;
    }
    
    /**
     * compare two number values
     *
     * @param v1
     *         value 1
     *
     * @param v2
     *         value 2
     *
     * @return -1, 0, 1
     */
    public int compare(FPData v1, FPData v2) {
        // Zero is returned when either side is null, so a null operand compares as equal to
        // anything.
        int result = 0;
        if (v1.isNull() || v2.isNull()) {
            return result;
        }

        if (this.mMode == DblOrBigDec.FLEXIBLE) {
            int type = combineType(v1.getType(), v2.getType());
            switch (type) {
            case 0x80: {
                // Only the sign of the long difference is used, mapped to -1, 0 or 1 to match the
                // BigDecimal branch.
                long vout = v1.getValueAsLong() - v2.getValueAsLong();
                if (vout < 0) {
                    result = -1;
                } else if (vout > 0) {
                    result = 1;
                }
                break;
            }
            case 0x200: {
                BigDecimal vout1 = v1.getValueAsBigDecimal();
                BigDecimal vout2 = v2.getValueAsBigDecimal();
                // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 compare as 0.
                result = vout1.compareTo(vout2);
                break;
            }
            default: {
                // If either value is NaN the difference is NaN, both comparisons fail and the
                // result stays 0.
                double vout =
                    v1.getValueAsDouble() - v2.getValueAsDouble();
                if (vout < 0.0) {
                    result = -1;
                } else if (vout > 0.0) {
                    result = 1;
                }
            }
            }
        } else {
            BigDecimal vout1 = v1.getValueAsBigDecimal();
            BigDecimal vout2 = v2.getValueAsBigDecimal();
            result = vout1.compareTo(vout2);
        }
        return result;
    }

    /**
     * absolute of this number
     *
     * @param v1
     *         value
     *
     * @return new FPData
     */
    public FPData abs(FPData v1) {
        FPData result = FPData.NULL_NUMERIC;
        if (v1.isNull()) {
            return result;
        }

        if (this.mMode == DblOrBigDec.FLEXIBLE) {
            int type = v1.getType();
            // The flags are tested in the order long, double, BigDecimal, so a value with more
            // than one bit set is handled as the first matching kind. A value with none of them
            // falls through to double.
            if ((type & 0x80) != 0) {
                long vout = Math.abs(v1.getValueAsLong());
                result = FPData.create(new Long(vout));
            } else if ((type & 0x100) != 0) {
                double vout = Math.abs(v1.getValueAsDouble());
                result = FPData.create(new Double(vout));
            } else if ((type & 0x200) != 0) {
                BigDecimal vout = v1.getValueAsBigDecimal().abs();
                result = FPData.create(vout);
            } else {
                double vout = Math.abs(v1.getValueAsDouble());
                result = FPData.create(new Double(vout));
            }
        } else {
            BigDecimal vout = v1.getValueAsBigDecimal().abs();
            result = FPData.create(vout);
        }
        return result;
    }

    /**
     * negation of this number
     *
     * @param v1
     *         value
     *
     * @return new FPData
     */
    public FPData neg(FPData v1) {
        FPData result = FPData.NULL_NUMERIC;
        if (v1.isNull()) {
            return result;
        }

        if (this.mMode == DblOrBigDec.FLEXIBLE) {
            int type = v1.getType();
            if ((type & 0x80) != 0) {
                // The same flag order as abs is used, so negation keeps the operand's kind: a long
                // stays a long and a BigDecimal stays a BigDecimal.
                long vout = -v1.getValueAsLong();
                result = FPData.create(new Long(vout));
            } else if ((type & 0x100) != 0) {
                double vout = -v1.getValueAsDouble();
                result = FPData.create(new Double(vout));
            } else if ((type & 0x200) != 0) {
                BigDecimal vout = v1.getValueAsBigDecimal().negate();
                result = FPData.create(vout);
            } else {
                double vout = -v1.getValueAsDouble();
                result = FPData.create(new Double(vout));
            }
        } else {
            BigDecimal vout = v1.getValueAsBigDecimal().negate();
            result = FPData.create(vout);
        }
        return result;
    }

    /**
     * Ceiling to the specified scale
     *
     * @param v1
     *         value
     *
     * @param v2
     *         scale
     *
     * @return FPData
     */
    public FPData ceil(FPData v1, FPData v2) {
        FPData result = FPData.NULL_NUMERIC;
        if (v1.isNull()) {
            return result;
        }

        // The type-preserving path is used only when there is no scale operand and the mode is not
        // BIGDECIMAL. Any given scale sends every input kind through setScale, so even a double or
        // long comes back as a BigDecimal.
        if (((v2 == null) || v2.isNull()) && !(this.mMode == DblOrBigDec.BIGDECIMAL)) {
            int type = v1.getType();
            if ((type & 0x80) != 0) {
                // A long is already whole, so it is returned unchanged at the same value.
                long vout = v1.getValueAsLong();
                result = FPData.create(new Long(vout));
            } else if ((type & 0x100) != 0) {
                // Math.ceil keeps the double type, e.g. 876.456 becomes 877.0, and -1.5 becomes
                // -1.0.
                double vout = Math.ceil(v1.getValueAsDouble());
                result = FPData.create(new Double(vout));
            } else if ((type & 0x200) != 0) {
                // Passing null for the scale makes setScale use scale 0, so 876.456 becomes the
                // BigDecimal 877.
                BigDecimal vout = setScale(v1, null, java.math.BigDecimal.ROUND_CEILING);
                result = FPData.create(vout);
            } else {
                double vout = Math.ceil(v1.getValueAsDouble());
                result = FPData.create(new Double(vout));
            }
        } else {
            // With a scale of 1, for example, 876.456 ceils to the BigDecimal 876.5, whatever the
            // input type was.
            result = FPData.create(setScale(v1, v2, java.math.BigDecimal.ROUND_CEILING));
        }

        return result;
    }

    /**
     * floor to the specified scale
     *
     * @param v1
     *         value
     *
     * @param v2
     *         scale
     *
     * @return FPData
     */
    public FPData floor(FPData v1, FPData v2) {
        FPData result = FPData.NULL_NUMERIC;
        if (v1.isNull()) {
            return result;
        }

        // Same branching rule as ceil: the result keeps the input type only when there is no scale
        // and the mode is not BIGDECIMAL.
        if (((v2 == null) || v2.isNull()) && !(this.mMode == DblOrBigDec.BIGDECIMAL)) {
            int type = v1.getType();
            if ((type & 0x80) != 0) {
                long vout = v1.getValueAsLong();
                result = FPData.create(new Long(vout));
            } else if ((type & 0x100) != 0) {
                // Math.floor rounds toward negative infinity, so -876.456 becomes -877.0, not
                // -876.0.
                double vout = Math.floor(v1.getValueAsDouble());
                result = FPData.create(new Double(vout));
            } else if ((type & 0x200) != 0) {
                BigDecimal vout = setScale(v1, null, java.math.BigDecimal.ROUND_FLOOR);
                result = FPData.create(vout);
            } else {
                double vout = Math.floor(v1.getValueAsDouble());
                result = FPData.create(new Double(vout));
            }
        } else {
            result = FPData.create(setScale(v1, v2, java.math.BigDecimal.ROUND_FLOOR));
        }

        return result;
    }

    /**
     * round to the specified scale
     *
     * @param v1
     *         value
     *
     * @param v2
     *         scale
     *
     * @return FPData
     */
    public FPData round(FPData v1, FPData v2) {
        FPData result = FPData.NULL_NUMERIC;
        if (v1.isNull()) {
            return result;
        }

        // Same branching rule as ceil and floor, with half-up rounding on the setScale paths.
        if (((v2 == null) || v2.isNull()) && !(this.mMode == DblOrBigDec.BIGDECIMAL)) {
            int type = v1.getType();
            if ((type & 0x80) != 0) {
                long vout = v1.getValueAsLong();
                result = FPData.create(new Long(vout));
            } else if ((type & 0x100) != 0) {
                // Math.round returns a long that is widened back to double. Ties round toward
                // positive infinity, so 2.5 gives 3.0 while -2.5 gives -2.0. This differs from the
                // ROUND_HALF_UP used for BigDecimal, which gives -3 for -2.5.
                double vout = Math.round(v1.getValueAsDouble());
                result = FPData.create(new Double(vout));
            } else if ((type & 0x200) != 0) {
                BigDecimal vout = setScale(v1, null, java.math.BigDecimal.ROUND_HALF_UP);
                result = FPData.create(vout);
            } else {
                double vout = Math.round(v1.getValueAsDouble());
                result = FPData.create(new Double(vout));
            }
        } else {
            // Example: 876.456 with scale 2 rounds half up to the BigDecimal 876.46, and with
            // scale -1 to 880.
            result = FPData.create(setScale(v1, v2, java.math.BigDecimal.ROUND_HALF_UP));

        }

        return result;
    }

    /**
     * Shared by ceil, floor and round. It applies roundMode at the scale given by v2, or at scale
     * 0 when v2 is null or null-valued, and always returns a BigDecimal.
     */
    private BigDecimal setScale(FPData v1, FPData v2, int roundMode) {
        int scale = 0;
        if ((v2 == null) || v2.isNull()) {
            scale = 0;
        } else {

            // scale is rounded to the nearest integer; a negative scale
            // rounds to the left of the decimal point
            scale = (int)Math.round(v2.getValueAsDouble());
            // A negative scale means digits left of the decimal point. The value is shifted right
            // of the point, rounded to a whole number, then shifted back.
            if (scale < 0) {
                BigDecimal val = v1.getValueAsBigDecimal();
                scale = -scale;
                // Worked example with scale -2 and 876.456: moving the point gives 8.76456.
                // Rounding to scale 0 then gives 9 (half up), 9 (ceiling) or 8 (floor).
                val = val.movePointLeft(scale);
                val = val.setScale(0, roundMode);
                // Moving back gives 900 or 800 with scale 0, a plain integer instead of the 9E+2
                // form that setScale with a negative scale would produce.
                val = val.movePointRight(scale);
                return val;
            }
        }

        // roundMode: BigDecimal.ROUND_CEILING 2, ROUND_FLOOR 3, ROUND_HALF_UP 4
        return v1.getValueAsBigDecimal().setScale(scale, roundMode);
    }

    /**
     * return sum of the data
     *
     * @param data
     *         data
     *
     * @return FPData
     */
    public FPData sum(FPData[] data) {
        // A null array yields NULL_NUMERIC, but an empty array, or one holding only null entries,
        // yields a zero sum instead.
        FPData result = FPData.NULL_NUMERIC;

        if (data == null) {
            return result;
        }

        int n = data.length;

        // use BigDecimal if any element is a BigDecimal
        int type = 0x100;
        // Only the 0x200 bit is looked for, and null references are skipped. The scan stops at the
        // first BigDecimal, which is enough to force the exact branch.
        int i = 0;
        for (i = 0; i < n; i++) {
            if ((data[i] != null) && ((data[i].getType() & 0x200) != 0)) {
                type = 0x200;
                break;
            }
        }

        // In FLEXIBLE mode without BigDecimal input, longs are summed as doubles too, so 876L,
        // 123L and 693L give 1692.0d, not a long.
        if (this.mMode == DblOrBigDec.FLEXIBLE && type == 0x100) {
            double sum = 0.0;

            for (i = 0; i < n; i++) {
                if (data[i] == null || data[i].isNull()) {
                    continue;
                }
                double val = data[i].getValueAsDouble();
                sum += val;
            }
            // Reached even when nothing was added, so an empty array gives the Double 0.0.
            result = FPData.create(new Double(sum));

        } else {
            // Used for any BigDecimal element, or always in BIGDECIMAL mode. Each value is
            // converted with getValueAsBigDecimal and added exactly.
            BigDecimal sum = BigDecimal.ZERO;

            for (i = 0; i < n; i++) {
                if (data[i] == null || data[i].isNull()) {
                    continue;
                }
                BigDecimal val = data[i].getValueAsBigDecimal();
                sum = sum.add(val);
            }

            result = FPData.create(sum);
        }

        return result;
    }


    /**
     * return avg value of the data
     *
     * @param data
     *         data
     *
     * @return FPData
     */
    public FPData avg(FPData[] data) {
        FPData result = FPData.NULL_NUMERIC;

        if (data == null) {
            return result;
        }

        int n = data.length;

        // use BigDecimal if any element is a BigDecimal
        int type = 0x100;
        int i = 0;
        for (i = 0; i < n; i++) {
            if ((data[i] != null) && ((data[i].getType() & 0x200) != 0)) {
                type = 0x200;
                break;
            }
        }
        // Same type choice as sum, but a count of non-null values is kept so that null entries do
        // not lower the average.
        if (this.mMode == DblOrBigDec.FLEXIBLE && type == 0x100) {
            double sum = 0.0;
            int count = 0;
            for (i = 0; i < n; i++) {
                if (data[i] == null || data[i].isNull()) {
                    continue;
                }

                double val = data[i].getValueAsDouble();
                sum += val;
                count++;
            }
            // With no usable values the average is undefined, so NULL_NUMERIC is returned instead
            // of dividing by zero.
            if (count > 0) {
                result = FPData.create(new Double(sum / count));
            }

        } else {
            BigDecimal sum = BigDecimal.ZERO;
            int count = 0;
            for (i = 0; i < n; i++) {
                if (data[i] == null || data[i].isNull()) {
                    continue;
                }

                BigDecimal val = data[i].getValueAsBigDecimal();
                sum = sum.add(val);
                count++;
            }
            if (count > 0) {
                // The divisor is the count of non-null entries, e.g. 876.456 + 123.567 + 693 =
                // 1693.023 over 3 gives 564.341, rounded to 16 significant digits by DECIMAL64.
                result = FPData.create(sum.divide(new BigDecimal(count), MathContext.DECIMAL64));
            }
        }

        return result;
    }

    /**
     * return max value of the data
     *
     * @param data
     *         data
     *
     * @return FPData
     */
    public FPData max(FPData[] data) {
        FPData result = FPData.NULL_NUMERIC;

        if (data == null) {
            return result;
        }

        int n = data.length;

        // use BigDecimal if any element is a BigDecimal
        int type = 0x100;
        int i = 0;
        for (i = 0; i < n; i++) {
            if ((data[i] != null) && ((data[i].getType() & 0x200) != 0)) {
                type = 0x200;
                break;
            }
        }
        if (this.mMode == DblOrBigDec.FLEXIBLE && type == 0x100) {
            // NaN marks that no value has been seen yet, since any real value may be larger or
            // smaller than a chosen start value.
            double maxv = Double.NaN;

            for (i = 0; i < n; i++) {
                if (data[i] == null || data[i].isNull()) {
                    continue;
                }
                double val = data[i].getValueAsDouble();
                // The first non-null value replaces the NaN start value; later ones go through
                // Math.max. If the running maximum is still NaN after all entries, NULL_NUMERIC is
                // returned.
                if (Double.isNaN(maxv)) {
                    maxv = val;
                } else {
                    maxv = Math.max(maxv, val);
                }
            }
            if (!Double.isNaN(maxv)) {
                result = FPData.create(new Double(maxv));
            }

        } else {
            BigDecimal maxv = null;

            for (i = 0; i < n; i++) {
                if (data[i] == null || data[i].isNull()) {
                    continue;
                }
                
                BigDecimal val = data[i].getValueAsBigDecimal();
                // The strict less-than keeps the earliest of equal values, and compareTo ignores
                // scale. So 5.0 followed by 5.00 returns the 5.0 object with its original scale.
                if (maxv == null || maxv.compareTo(val) < 0) {
                    maxv = val;
                }
            }
            if (maxv != null) {
                result = FPData.create(maxv);
            }
        }

        return result;
    }
    
    /**
     * return min value of the data
     *
     * @param data
     *         data
     *
     * @return FPData
     */
    public FPData min(FPData[] data) {
        FPData result = FPData.NULL_NUMERIC;

        if (data == null) {
            return result;
        }

        int n = data.length;

        // use BigDecimal if any element is a BigDecimal
        int type = 0x100;
        int i = 0;
        for (i = 0; i < n; i++) {
            if ((data[i] != null) && ((data[i].getType() & 0x200) != 0)) {
                type = 0x200;
                break;
            }
        }
        if (this.mMode == DblOrBigDec.FLEXIBLE && type == 0x100) {
            // Mirrors max: NaN again marks that no value has been seen yet, and stays NaN only
            // when every entry is null.
            double minv = Double.NaN;

            for (i = 0; i < n; i++) {
                if (data[i] == null || data[i].isNull()) {
                    continue;
                }

                double val = data[i].getValueAsDouble();
                if (Double.isNaN(minv)) {
                    minv = val;
                } else {
                    minv = Math.min(minv, val);
                }
            }
            if (!Double.isNaN(minv)) {
                result = FPData.create(new Double(minv));
            }

        } else {
            BigDecimal minv = null;

            for (i = 0; i < n; i++) {
                if (data[i] == null || data[i].isNull()) {
                    continue;
                }
                BigDecimal val = data[i].getValueAsBigDecimal();
                // The strict greater-than means a later equal value never replaces the current
                // minimum, so the first of several equal values is returned.
                if (minv == null || minv.compareTo(val) > 0) {
                    minv = val;
                }
            }
            if (minv != null) {
                result = FPData.create(minv);
            }
        }

        return result;
    }

    /**
     * Prints the inputs and the results of add, divide and subtract through printInfo. Each result
     * is dereferenced directly, which relies on these operations returning an FPData object even
     * when it is NULL_NUMERIC.
     */
    private void doTest2(FPData v1, FPData v2) {
        System.out.println("doTest2: v1={" + v1.printInfo() + "}, v2={" + v2.printInfo() + "}.");
        
        FPData addResult = add(v1, v2);
        FPData divResult = divide(v1, v2);
        FPData subrtractResult = subtract(v1, v2);
        System.out.println("   add={" + addResult.printInfo() + "}\n" +
                           "   div={" + divResult.printInfo() + "}\n" +
                           "   subt={" + subrtractResult.printInfo() + "}.\n");
    }

    /**
     * Runs ceil, floor and round with the same value and scale, so the three rounding modes can be
     * compared side by side.
     */
    private void doTestRound(FPData v1, FPData v2) {
        System.out.println("doTestRound: v1={" + v1.printInfo() + "}, v2={" + v2.printInfo() + "}.");
        
        FPData ceilingResult = ceil(v1, v2);
        FPData floorResult = floor(v1, v2);
        FPData roundResult = round(v1, v2);
        System.out.println("   ceil={" + ceilingResult.printInfo() + "}\n" +
                           "   floor={" + floorResult.printInfo() + "}\n" +
                           "   round={" + roundResult.printInfo() + "}.\n");        
    }    
    
    /**
     * The array may be null or hold null references. Both are reported as text before the four
     * aggregates are computed on the same array.
     */
    private void doTestArray(FPData[] vv) {
        System.out.println("doTestArray: ");
        if (vv != null) {
            for (int i=0; i<vv.length; i++) {
                String s;
                if (vv[i] != null)
                    s = vv[i].printInfo();
                else
                    s="null-ref";                
                System.out.println("  vv["+i+"] is " + s);
            }
        }

        // All four aggregates accept a null array and skip null entries, so the test array is
        // passed unchanged.
        FPData avgResult = avg(vv);
        FPData maxResult = max(vv);
        FPData minResult = min(vv);
        FPData sumResult = sum(vv);
        System.out.println("   avg={" + avgResult.printInfo() + "}\n" +
                           "   max={" + maxResult.printInfo() + "}\n" +
                           "   min={" + minResult.printInfo() + "}\n" +
                           "   sum={" + sumResult.printInfo() + "}.\n");
        
    }

    
    /**
     * Test program
     *
     * @param args
     *         arguments.
     */
    public static void main(String[] args) {
        // The no-argument constructor leaves the mode at FLEXIBLE, so these runs exercise the
        // type-mixing paths.
        NumberCalc obj = new NumberCalc();

        // A NULL_NUMERIC on either side makes add, divide and subtract all return NULL_NUMERIC.
        obj.doTest2(FPData.create(new BigDecimal("234.567")), FPData.NULL_NUMERIC);
        obj.doTest2(FPData.NULL_NUMERIC, FPData.create(new BigDecimal("234.567")));
        obj.doTest2(FPData.create(new BigDecimal("234.567")), FPData.create(new BigDecimal("98.32")));
        obj.doTest2(FPData.create(new BigDecimal("98.32")), FPData.create(new BigDecimal("234.567")));
        obj.doTest2(FPData.create(new BigDecimal("-98.32")), FPData.create(new BigDecimal("234.567")));
        obj.doTest2(FPData.create(new Double("98.32")), FPData.create(new BigDecimal("234.567")));
        obj.doTest2(FPData.create(new BigDecimal("98.32")), FPData.create(new Double("234.567")));
        obj.doTest2(FPData.create(new Double("98.32")), FPData.create(new Double("234.567")));

        obj.doTest2(FPData.create(new Long("98")), FPData.create(new Double("234.567")));
        obj.doTest2(FPData.create(new Double("98.32")), FPData.create(new Long("235")));
        obj.doTest2(FPData.create(new Long("98")), FPData.create(new Long("235")));

        // A zero long divisor: add and subtract still give longs, but divide stays NULL_NUMERIC.
        obj.doTest2(FPData.create(new Long("876")), FPData.create(new Long("0")));

        obj.doTest2(FPData.create(new Double("876.0")), FPData.create(new Double("0.0")));
        obj.doTest2(FPData.create(new Double("876.0")), FPData.create(new Double("0.0000001")));

        // Zero BigDecimal divisors of scale 0 and scale 1 both reach the caught exception, so
        // divide is NULL_NUMERIC in both calls.
        obj.doTest2(FPData.create(new BigDecimal("876")), FPData.create(new BigDecimal("0")));
        obj.doTest2(FPData.create(new BigDecimal("876")), FPData.create(new BigDecimal("0.0")));
                       
        // Test ceil, floor and round
        System.out.println("-------- Test Round --------");
        // A BigDecimal scale operand of 0.0 is not null, so the setScale path is taken and 876.456
        // becomes 877, 876 and 876.
        obj.doTestRound(FPData.create(new BigDecimal("876.456")), FPData.create(new BigDecimal("0.0")));
        // Scales -1 and -2 use the movePoint branch of setScale, giving values such as 880 and 900
        // for ceil and round.
        obj.doTestRound(FPData.create(new BigDecimal("876.456")), FPData.create(new BigDecimal("-1.0")));
        obj.doTestRound(FPData.create(new BigDecimal("876.456")), FPData.create(new BigDecimal("-2.0")));
        obj.doTestRound(FPData.create(new BigDecimal("876.456")), FPData.create(new BigDecimal("1.0")));
        obj.doTestRound(FPData.create(new BigDecimal("876.456")), FPData.create(new BigDecimal("2.0")));
        // Null values on the first argument end each rounding call at its first check, before the
        // scale is looked at.
        obj.doTestRound(FPData.NULL, FPData.NULL);
        obj.doTestRound(FPData.NULL_NUMERIC, FPData.NULL_NUMERIC);
        
        obj.doTestRound(FPData.create(new BigDecimal("876.456")), FPData.NULL);
        obj.doTestRound(FPData.create(new BigDecimal("876.456")), FPData.NULL_NUMERIC);

        // A double with a long scale still goes through setScale and so comes back as a
        // BigDecimal.
        obj.doTestRound(FPData.create(new Double("876.456")), FPData.create(new Long("0")));
        obj.doTestRound(FPData.create(new Double("876.456")), FPData.create(new Long("-1")));
        obj.doTestRound(FPData.create(new Double("876.456")), FPData.create(new Long("-2")));
        obj.doTestRound(FPData.create(new Double("876.456")), FPData.create(new Long("1")));
        obj.doTestRound(FPData.create(new Double("876.456")), FPData.create(new Long("2")));
        obj.doTestRound(FPData.create(new Double("876.456")), FPData.NULL);
        // A long with a null scale takes the type-preserving path and is returned unchanged as
        // 876.
        obj.doTestRound(FPData.create(new Long("876")), FPData.NULL);
        
        // Test Array
        System.out.println("-------- Test Array --------");
        // Covers the null array, the empty array and arrays mixing values with null entries, which
        // show the zero-sum versus NULL_NUMERIC rules.
        obj.doTestArray(null);
        obj.doTestArray(new FPData[] {});
        obj.doTestArray(new FPData[] { FPData.create(new Double("876.456")), FPData.NULL_NUMERIC });
        obj.doTestArray(new FPData[] { FPData.create(new Double("876.456")), FPData.NULL });
        
        // The single BigDecimal element makes all four aggregates use BigDecimal, even though the
        // other elements are a double and a long.
        obj.doTestArray(new FPData[] { FPData.create(new Double("876.456")), FPData.create(new BigDecimal("123.567")),
                                       FPData.create(new Long("693")) });
        obj.doTestArray(new FPData[] { FPData.create(new Double("876.456")), FPData.create(new Double("123.567")),
                                       FPData.create(new Double("693")) });
        obj.doTestArray(new FPData[] { FPData.create(new BigDecimal("876.456")), FPData.create(new BigDecimal("123.567")),
                                       FPData.create(new BigDecimal("693")) });
        obj.doTestArray(new FPData[] { FPData.create(new Long("876")), FPData.create(new Long("123")),
                                       FPData.create(new Long("693")) });
        obj.doTestArray(new FPData[] { FPData.create(new Double("876.456")), FPData.create(new BigDecimal("123.567")),
                                       FPData.NULL_NUMERIC, FPData.create(new Long("693")) });
        obj.doTestArray(new FPData[] { FPData.create(new Double("876.456")), FPData.NULL,
                                       FPData.create(new Double("123.567")), FPData.create(new Double("693")) });
        obj.doTestArray(new FPData[] { FPData.create(new BigDecimal("876.456")), FPData.create(new BigDecimal("123.567")),
                                       FPData.create(new BigDecimal("693")), FPData.NULL });
        obj.doTestArray(new FPData[] { FPData.NULL, FPData.create(new Long("876")), FPData.create(new Long("123")),
                                       FPData.create(new Long("693")) });
    }
}
