package com.valsalia.sql.common;

/**
 * What every driver's column description holds: its SQL type, size, scale, precision,
 * nullability and whether it increments itself.
 */
public class BaseColumn {
    protected int sqlType;
    protected int size;
    protected int scale;
    protected int precision;
    protected int nullability = java.sql.ResultSetMetaData.columnNullableUnknown;
    protected boolean autoIncrement;

    /** Takes over every attribute of other. */
    public void assign(BaseColumn other) {
        sqlType = other.sqlType;
        size = other.size;
        scale = other.scale;
        precision = other.precision;
        nullability = other.nullability;
        autoIncrement = other.autoIncrement;
    }

    public int getSqlType() {
        return sqlType;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getPrecision() {
        return precision;
    }

    public int getNullability() {
        return nullability;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setNullability(int nullability) {
        this.nullability = nullability;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }
}
