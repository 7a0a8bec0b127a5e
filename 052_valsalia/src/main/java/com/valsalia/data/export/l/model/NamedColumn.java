/*
 * Holds a column's name, type, nullability, precision, scale and position, with its name support
 * coming from NamedDataObject. Precision is visible only when the type's rules are signed, and
 * scale only when they are bounded. In any other case the getters return the UNSET sentinel, and
 * the text getters show an empty string.
 */
package com.valsalia.data.export.l.model;

import com.valsalia.data.export.jdbc.types.ColumnType;
import com.valsalia.data.export.jdbc.types.InvalidTypeException;
import com.valsalia.data.export.jdbc.types.TypeRules;

class NamedColumn extends NamedDataObject implements ColumnDefinition {

    protected boolean nullable = true;
    protected int precision = UNSET_PRECISION;
    protected int scale = UNSET_SCALE;
    protected ColumnType type;
    protected int ordinal = -1;

    NamedColumn(String name, ColumnType type, boolean nullable, int precision, int scale, int ordinal) {
        super(name);
        this.type = type;
        this.nullable = nullable;
        this.precision = precision;
        this.scale = scale;
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public ColumnType getType() {
        return type;
    }

    public int getPrecision() {
        TypeRules proxy = type.getTypeSpec();
        // When the rules are not signed, UNSET_PRECISION is returned whatever value is stored.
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

    //例如mysql的double(X,X) 或者 decimal(x,x)中的小数点位数
    public int getScale() {
        TypeRules proxy = type.getTypeSpec();
        // When the rules are not bounded, UNSET_SCALE is returned in place of the stored scale.
        if (proxy.isBounded()) {
            return scale;
        }

        else {
            return UNSET_SCALE;
        }
    }

    public String getScaleText() {
        int pr = this.getScale();
        if (pr == UNSET_SCALE)
            return "";
        else
            return String.valueOf(pr);
    }

    /**
     * Returns true if column is nullable.
     * Convenience method.
     */
    public boolean isNullable() {
        return nullable;
    }

    public String describe() throws InvalidTypeException {
        // Formats the raw stored precision and scale through DataType.validate. An
        // InvalidTypeException from the type propagates to the caller.
        return getName() + "  " + this.type.validate(precision, scale);
    }

    public int compare(Object columndefine1, Object columndefine2) {
        NamedColumn col1 = (NamedColumn) columndefine1;
        NamedColumn col2 = (NamedColumn) columndefine2;
        // Orders columns by descending ordinal. Ordinals 2 and 5 give 5 - 2 = 3, which puts
        // ordinal 5 first.
        return col2.getOrdinal() - col1.getOrdinal();
    }
}
