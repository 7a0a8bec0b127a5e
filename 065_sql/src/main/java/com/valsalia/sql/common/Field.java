package com.valsalia.sql.common;

/**
 * What a column's stored field says about its values: SQL type, precision, scale and whether it
 * takes nulls.
 */
public class Field {
    protected int sqlType;
    protected String typeName;
    protected int precision;
    protected int scale;
    protected boolean nullable = true;

    public int getSqlType() {
        return sqlType;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setMeta(int sqlType, String typeName, int precision, int scale, boolean nullable) {
        this.sqlType = sqlType;
        this.typeName = typeName;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
    }

    public void setMetaFrom(Field source) {
        this.sqlType = source.sqlType;
        this.typeName = source.typeName;
        this.precision = source.precision;
        this.scale = source.scale;
        this.nullable = source.nullable;
    }
}
