/*
 * Holds a column's name, type, nullability, precision, scale and position. The getters hide values
 * the type's rules do not use: precision is returned only when the rules say isSigned, and scale
 * only when they say isBounded. Otherwise the UNSET sentinel is returned, which the text getters
 * turn into an empty string.
 */
package com.valsalia.data.export.l.model;

import com.valsalia.data.export.jdbc.types.ColumnType;
import com.valsalia.data.export.jdbc.types.InvalidTypeException;
import com.valsalia.data.export.jdbc.types.TypeRules;

class BaseColumn extends AbstractDataObject implements ColumnDefinition {

    protected boolean nullable = true;
    protected int precision = UNSET_PRECISION;
    protected int scale = UNSET_SCALE;
    protected ColumnType type;
    protected int ordinal = -1;

    BaseColumn(String name, ColumnType type, boolean nullable, int precision, int scale,int ordinal) {
        super(name);
        this.type = type;
        this.nullable = nullable;
        this.precision = precision;
        this.scale = scale;
        this.ordinal=ordinal;

    }

    /**
     * Returns true if column is nullable.
     * Convenience method.
     */
    public boolean isNullable() {
        return nullable;
    }

    public int getPrecision() {
        TypeRules proxy = type.getTypeSpec();
        // A type whose rules are not signed reports UNSET_PRECISION even if a precision is stored.
        if (proxy.isSigned()) {
            return precision;
        }
        else {
            return UNSET_PRECISION;
        }
    }

    public String getPrecisionText() {
        int p = this.getPrecision();
        if (p == UNSET_PRECISION) {
            return "";
        }
        else {
            return String.valueOf(p);
        }
    }

    public int getScale() {
        TypeRules proxy = type.getTypeSpec();
        if (proxy.isBounded()) {
            return scale;
        }
        else {
            return UNSET_SCALE;
        }
    }

    public String getScaleText() {
        int p = this.getScale();
        if (p == UNSET_SCALE) {
            return "";
        }
        else {
            return String.valueOf(p);
        }
    }

    //对于每个逻辑列而言，都一个对应此逻辑列的数据类型对象
    public ColumnType getType() {
        return type;
    }

    /**
     * 如果逻辑列发生数据库不支持的事情,抛出异常
     * @return String
     */
    public String describe() throws InvalidTypeException {
        // Uses the raw fields rather than the getters, so a stored precision still reaches
        // DataType.validate. The name and type text are separated by two spaces.
        return getName() + "  " + this.type.validate(precision, scale);
    }

    public int getOrdinal() {
        return ordinal;
    }

    public int compare(Object obj1, Object obj2) {
        BaseColumn d1 = (BaseColumn) obj1;
        BaseColumn d2 = (BaseColumn) obj2;

        int m1 = d1.getOrdinal();
        int m2 = d2.getOrdinal();
        // Sorts by descending ordinal. With ordinals 1 and 3, the result 3 - 1 = 2 is positive, so
        // the column with ordinal 3 comes first.
        return m2 - m1;
    }
}
