package com.valsalia.sql.common;

import java.sql.Types;

/**
 * A column as the driver describes it: SQL type, length, whether it takes nulls, and the key and
 * counter roles it has. The SQL types besides java.sql.Types are 1112 (currency), 1114 (OLE
 * object), 1116 (byte), 1117 (GUID) and 1118 (complex value id).
 */
public abstract class FieldBase {
    private int dataType = Types.VARCHAR;
    private int length;
    private int nullableFlag = 1;
    private boolean serial;
    private boolean unique;
    private boolean primary;
    private Object value;

    /**
     * The column name with the default charset.
     */
    public abstract String getLabel();

    /**
     * The column name decoded with encoding.
     */
    public abstract String getString(String encoding);

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * As in DatabaseMetaData: 0 when the column takes no nulls, 1 when it does.
     */
    public int getNullableFlag() {
        return nullableFlag;
    }

    public void setNullableFlag(int nullableFlag) {
        this.nullableFlag = nullableFlag;
    }

    /**
     * True for a counter column that numbers new rows itself.
     */
    public boolean isSerial() {
        return serial;
    }

    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The name of the SQL type.
     */
    public String getTypeName() {
        return typeName(dataType);
    }

    public static String typeName(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "BIT";
            case 1116:
                return "BYTE";
            case Types.SMALLINT:
                return "SMALLINT";
            case Types.INTEGER:
                return "INTEGER";
            case 1112:
                return "CURRENCY";
            case Types.REAL:
                return "REAL";
            case Types.DOUBLE:
                return "DOUBLE";
            case Types.TIMESTAMP:
                return "DATETIME";
            case Types.BINARY:
            case Types.VARBINARY:
                return "VARBINARY";
            case Types.VARCHAR:
                return "VARCHAR";
            case 1114:
                return "OLE";
            case Types.LONGVARCHAR:
                return "LONGVARCHAR";
            case 1117:
                return "GUID";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "NUMERIC";
            case 1118:
                return "COMPLEX";
            default:
                return "OTHER";
        }
    }

    public void copyFrom(FieldBase other) {
        this.dataType = other.dataType;
        this.length = other.length;
        this.nullableFlag = other.nullableFlag;
        this.serial = other.serial;
        this.unique = other.unique;
        this.primary = other.primary;
        this.value = other.value;
    }
}
