/*
 * Holds one type's precision and scale bounds, its TypeFlag rule and any extra PrecisionChecker
 * validators, and decides whether a given precision and scale fit. SqlType owns one instance,
 * configures it through the setters and calls checkPrecisionScale, which returns null when the
 * values pass or an error text otherwise. The getters expose the bounds and throw
 * PrecisionException when the flag does not support that dimension.
 */
package com.valsalia.data.export.mapping3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PrecisionRules implements TypeValidator {
    /// 该类型能够接受的最小长度或精度
    private int minPrecision;
    /// 该类型能够接受的最大长度或精度
    private int maxPrecision;
    /// 该类型能够接受的最小小数位
    private int minScale;
    /// 该类型能够接受的最大小数位数
    private int maxScale;

    /**
     * Defaults to the shared TypeFlag.BARE, under which neither precision nor scale is supported.
     */
    TypeFlag flag = TypeFlag.BARE;

    /**
     * PrecisionChecker instances, run in insertion order once the built-in range checks pass.
     */
    private List validators = new ArrayList();

    protected PrecisionRules(){
    }

    /**
     * Returns the first non-null message from the validators, or null when all pass or none are
     * registered.
     */
    private String firstValidationError(int precision, int scale) {
        for (Iterator it = validators.iterator(); it.hasNext(); ) {
            PrecisionChecker checker = (PrecisionChecker) it.next();
            String error = checker.validate(precision, scale);
            if (error != null) {
                return error;
            }
        }
        return null;
    }

    protected void setRule(final TypeFlag flag) {
        this.flag = flag;
    }

    protected void addValidator(final PrecisionChecker checker) {
        validators.add(checker);
    }

    /**
     * 设置该类型能够接受的最小和最大长度
     * @param minPrecision int
     * @param maxPrecision int
     */
    protected void setPrecisionRange(final int minPrecision, final int maxPrecision) {
        this.minPrecision = minPrecision;
        this.maxPrecision = maxPrecision;
    }

    /**
     * 设置该类型能够接受的最小和最大小数位数
     * @param minScale int
     * @param maxScale int
     */
    protected void setScaleRange(final int minScale, final int maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /**
     * 检查precision 和scale 是否符合与类型相适合的
     * @param precision int
     * @param scale int
     * @return String
     */
    public final String checkPrecisionScale(final int precision, final int scale) {
        // Bounds that were never set stay 0 rather than UNSET, so the hint names them too; for
        // Oracle NUMBER the message ends "Size(1~38),Scale(-84~127)".
        String precisionText = "";
        if (minPrecision != DataType.UNSET && maxPrecision != DataType.UNSET) {
            precisionText = new StringBuffer("Size(").append(minPrecision).append("~").append( maxPrecision).append("),").toString();
        }

        if (minScale != DataType.UNSET && maxScale != DataType.UNSET) {
            precisionText = new StringBuffer(String.valueOf(precisionText)).append("Scale(").append(minScale).append("~").append(maxScale).append(")").toString();
        }
        String message = new StringBuffer("precision or scale is invalid,it,this type have followed request: ").append(precisionText).toString();

        // Fast path by identity with the four shared single-bit flags; a combined flag from
        // TypeFlag.of is a new object, never matches here, and goes on to the checks below. RANGE
        // checks only the scale, SCALE checks both.
        if (flag == TypeFlag.BARE || (flag == TypeFlag.LENGTH && (precision >= minPrecision && precision <= maxPrecision)) ||
            (flag == TypeFlag.RANGE && (scale >= minScale && (scale <= maxScale))) ||
            (flag == TypeFlag.SCALE && (scale >= minScale && scale <= maxScale && precision >= minPrecision && precision <= maxPrecision))) {
            return firstValidationError(precision, scale);
        }

        // With the bare bit, leaving both values UNSET is accepted, which lets a type appear
        // without parentheses.
        if (flag.hasCase() && precision == DataType.UNSET && scale == DataType.UNSET) {
            return firstValidationError(precision, scale);
        }
        else if (precision != DataType.UNSET && flag.hasLength() && (precision < minPrecision || precision > maxPrecision)) {
            return message;
        }
        else if (precision == DataType.UNSET && flag.hasLength()) {
            return message;
        }

        // The scale is range-checked only when the flag supports scale; a scale passed to a
        // length-only type is not checked here.
        if (scale != DataType.UNSET && supportsScale() && ((scale < minScale || scale > maxScale))) {
            return message;
        }
        else if (scale == DataType.UNSET && flag.hasPrecision()) {
            return message;
        }
        else {
            return firstValidationError(precision, scale);
        }
    }

    /**
     * 把值限制在该类型支持的长度范围内
     * @param value int
     * @return int
     */
    public int getScaleFor(final int value){
        if (!supportsPrecision()) {
            return DataType.UNSET;
        }
        else if (value > getMaxPrecision()) {
            return getMaxPrecision();
        }
        else if (value < getMinPrecision()) {
            return getMinPrecision();
        }
        else {
            return value;
        }
    }

    /**
     * 把值限制在该类型支持的小数位数范围内
     * @param df int
     * @return int
     */
    public int getPrecisionFor(final int df){
        // Clamps into the scale bounds the same way, e.g. -100 becomes -84 for bounds -84 to 127.
        if (!supportsScale()) {
            return DataType.UNSET;
        }
        else if (df > getMaxScale()) {
            return getMaxScale();
        }
        else if (df < getMinScale()) {
            return getMinScale();
        }
        else {
            return df;
        }
    }

    /**
     * 获取该类型支持的最大长度
     * @return int
     */
    public final int getMaxPrecision() throws PrecisionException {
        if (!supportsPrecision()) {
            throw new PrecisionException("This type doesn't change precision, please don't call getMaxPrecision this function");
        }
        return this.maxPrecision;
    }

    /**
     * 获取该类型支持的最大小数位数
     * @return int
     */
    public final int getMaxScale() throws PrecisionException {
        if (!supportsScale()) {
            throw new PrecisionException("This type doesn't change precision, please don't call getMaxScale this function");
        }
        return this.maxScale;
    }

    /**
     * 获取该类型支持的最小长度
     * @return int
     */
    public final int getMinPrecision() throws PrecisionException {
        if (!supportsPrecision()) {
            throw new PrecisionException("This type doesn't change precision, please don't call getMinPrecision function");
        }
        return this.minPrecision;
    }

    /**
     * 获取该类型支持的最小小数位数
     * @return int
     */
    public final int getMinScale() throws PrecisionException {
        if (!supportsScale()) {
            throw new PrecisionException("This type doesn't change precision, please don't call getMinScale this function");
        }
        return this.minScale;
    }

    /**
     * True only for flags exactly LENGTH, SCALE or LENGTH|SCALE; a bare bit, as in Oracle NUMBER,
     * makes it false.
     */
    public boolean isNumeric() {
        if (supportsPrecision()) {
            return flag.isLengthOnly();
        }
        else {
            return false;
        }
    }

    /**
     * 该类型是否长度固定
     * @return boolean
     */
    public boolean isFixedPrecision() {
        // True only for flags exactly RANGE, SCALE or RANGE|SCALE.
        if (supportsScale()) {
            return flag.isPrecisionBased();
        }
        else {
            return false;
        }
    }

    /**
     * 该类型是否支持长度定义
     * @return boolean
     */
    public boolean supportsPrecision() {
        return this.flag.hasLength();
    }

    /**
     * 该类型是否支持小数位数定义
     * @return boolean
     */
    public boolean supportsScale() {
        return this.flag.hasPrecision();
    }
}
