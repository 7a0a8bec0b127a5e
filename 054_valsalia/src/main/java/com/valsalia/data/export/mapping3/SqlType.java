/*
 * Concrete data type: a name template plus the PrecisionRules that checkPrecision consults before
 * filling the template with a given precision and scale. Each instance takes a creation-order
 * number from a class-wide counter and uses it as its hash code.
 */
package com.valsalia.data.export.mapping3;

import com.valsalia.data.export.util.StringUtil;

public class SqlType extends AbstractDataType {
    boolean caseSensitive = false;

    /**
     * Shared by every SqlType instance, so ordinals follow class-loading and construction order.
     */
    private static int instanceCounter = 0;
    private int ordinal;

    private PrecisionRules precisionSpec = new PrecisionRules();

    public SqlType(final String typeName) {
        this.setTemplate(typeName);
        this.ordinal = instanceCounter++;
    }

    /**
     * 构造类型
     * @param typeName String
     * @param type int JDBC类型代码
     */
    public SqlType(final String typeName, final int type) {
        this(typeName);
        this.unsetMarker = type;
        // A type named "Unknown", such as DataType.UNKNOWN, is made unsearchable and fixed-length.
        if (typeName.equals("Unknown")) {
            this.setSearchable(false);
            this.setVariable(false);
        }
    }

    /**
     * 设置类型的长度
     * @param min lower int
     * @param max upper int
     */
    protected void setPrecisionRange(final int min, final int max) {
        this.precisionSpec.setPrecisionRange(min, max);
    }

    /**
     * 设置类型的验证
     * @param checker PrecisionChecker
     */
    protected void addValidator(final PrecisionChecker checker) {
        if (this.precisionSpec != null) {
            this.precisionSpec.addValidator(checker);
        }
    }

    /**
     * 用长度和小数位数填充类型模板
     * @param first 长度, 可为null
     * @param second 小数位数, 可为null
     * @return String
     */
    private String fillTemplate(final String first, final String second) {
        // With '?' slots, values go into them in order and leftover slots and empty "()" are
        // stripped; with no slot, the values are appended in parentheses, the scale only when the
        // rules support scale, e.g. "NUMBER" with 10 and 2 gives "NUMBER(10,2)".
        String typeName = this.rawTemplate;
        int pos = typeName.indexOf("?");
        if (pos >= 0) {
            if (first != null && second != null) {
                typeName = StringUtil.replaceFirst(StringUtil.replaceFirst(typeName, "?", first), "?", second);
            }
            else if (first != null) {
                typeName = StringUtil.replaceFirst(typeName, "?", first);
            }
            else if (second != null) {
                // Scale alone with two slots: the first slot is blanked so the scale lands in the
                // second; with one slot the scale fills it.
                if (typeName.indexOf("?", pos + 1) >= 0) {
                    typeName = StringUtil.replaceFirst(typeName, "?", "");
                }
                typeName = StringUtil.replaceFirst(typeName, "?", second);
            }
            typeName = StringUtil.replace(StringUtil.replace(typeName,  "?", ""), "()", "");
        }
        else {
            if (first != null) {
                typeName =  new StringBuffer(String.valueOf(typeName)).append("(").append(first).toString();
            }

            // A scale without a precision is never written in this branch.
            if (first != null && second != null && this.precisionSpec.supportsScale()) {
                typeName =  new StringBuffer(String.valueOf(typeName)).append(",").append(second).toString();
            }

            if (first != null) {
                typeName =  new StringBuffer(String.valueOf(typeName)).append(")").toString();
            }

        }
        return typeName;
    }


    public boolean isCaseSensitive() {
        return this.caseSensitive;
    }

    public String getTypeName() {
        return this.resolvedTemplate;
    }


    public TypeValidator getPrecisionSpec() {
        return this.precisionSpec;
    }


    public final String checkPrecision(final int precision, final int scale) throws PrecisionException {
        // Types without length or scale return the raw template unchecked, e.g. "MLSLABEL".
        if (!precisionSpec.supportsScale() && !precisionSpec.supportsPrecision()) {
            return this.rawTemplate;
        }
        String errorMessage = this.precisionSpec.checkPrecisionScale(precision, scale);
        if (errorMessage == null) {
            // UNSET becomes null, so fillTemplate leaves that slot empty.
            return this.fillTemplate(precision == UNSET ? null : String.valueOf(precision), scale == UNSET ? null : String.valueOf(scale));
        }
        else {
            throw new PrecisionException(errorMessage);
        }
    }



    /**
     * equals is not overridden, so types compare by identity and the ordinal stays unique per
     * instance.
     */
    public int hashCode() {
        return this.ordinal;
    }

    /**
     * Only the Sybase TIMESTAMP instance counts as a timestamp.
     */
    public boolean isTimestamp() {
        if (this == SybaseTypes.TIMESTAMP) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * TypeFlag.of maps single bits to shared flags and any combination to a new one.
     */
    public void setRuleFlag(int flags) {
        TypeFlag flag = TypeFlag.of(flags);
        this.precisionSpec.setRule(flag);
    }

    public void setScaleRange(int minScale, int maxScale) {
        this.precisionSpec.setScaleRange(minScale, maxScale);
    }
}
