package com.valsalia.sql.common;

/**
 * What describes one column's values: JDBC type, precision, length, scale, option bits, sign,
 * default value, auto increment and read-only. Subclasses give the name.
 */
public abstract class ColumnMetadata {
    private int type;
    private int precision;
    private int length;
    private int scale;
    private int flags;
    private boolean unsigned;
    private boolean hasDefaultValue;
    private Object defaultValue;
    private boolean autoIncrement;
    private boolean readOnly;
    /** ResultSetMetaData's columnNoNulls (0), columnNullable (1) or columnNullableUnknown (2). */
    private int nullable = 2;

    public abstract String getName();

    /** Takes every value above from other; the name stays. */
    public void setFrom(ColumnMetadata other) {
        type = other.type;
        precision = other.precision;
        length = other.length;
        scale = other.scale;
        flags = other.flags;
        unsigned = other.unsigned;
        hasDefaultValue = other.hasDefaultValue;
        defaultValue = other.defaultValue;
        autoIncrement = other.autoIncrement;
        readOnly = other.readOnly;
        nullable = other.nullable;
    }

    public int getNullable() {
        return nullable;
    }

    public void setNullable(int nullable) {
        this.nullable = nullable;
    }

    /**
     * Sizes a DATE, TIME or TIMESTAMP column by its pattern in format (else 10, 8 or 19 characters,
     * as in 2001-02-03 04:05:06), and a NUMERIC or DECIMAL column by format's decimal pattern
     * (its digits are the precision, those after the point the scale). typeName is the type as
     * declared, kept for the column.
     */
    public static void applyFormat(ColumnMetadata column, int type, String typeName, com.valsalia.sql.FieldFormat format) {
        String pattern;
        switch (type) {
            case java.sql.Types.DATE:
                pattern = format == null ? null : format.dateFormat;
                column.setLength(pattern == null ? 10 : pattern.length());
                break;
            case java.sql.Types.TIME:
                pattern = format == null ? null : format.timeFormat;
                column.setLength(pattern == null ? 8 : pattern.length());
                break;
            case java.sql.Types.TIMESTAMP:
                pattern = format == null ? null : format.timestampFormat;
                column.setLength(pattern == null ? 19 : pattern.length());
                break;
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
                pattern = format == null ? null : format.decimalFormat;
                if (pattern == null)
                    break;
                int digits = 0, scale = 0;
                boolean fraction = false;
                for (int i = 0; i < pattern.length(); i++) {
                    char c = pattern.charAt(i);
                    if (c == '.')
                        fraction = true;
                    else if (c == '0' || c == '#') {
                        digits++;
                        if (fraction)
                            scale++;
                    }
                }
                column.setPrecision(digits);
                column.setScale(scale);
                column.setLength(pattern.length());
                break;
            default:
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isUnsigned() {
        return unsigned;
    }

    public void setUnsigned(boolean unsigned) {
        this.unsigned = unsigned;
    }

    public boolean hasDefaultValue() {
        return hasDefaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /** A default value set here, null included, counts as given. */
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
        hasDefaultValue = true;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
