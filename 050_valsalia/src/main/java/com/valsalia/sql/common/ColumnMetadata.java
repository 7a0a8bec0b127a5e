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
