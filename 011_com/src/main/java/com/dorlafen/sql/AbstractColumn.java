package com.dorlafen.sql;

import com.dorlafen.global.ValueConverter;

import java.io.Serializable;
import java.sql.Types;

/**
 * What every column knows of itself: its name (text, or bytes in the file's charset), position,
 * JDBC type (the driver's own types 1112 currency, 1114 OLE, 1116 byte, 1117 GUID and 1118
 * complex included), size, digits, nullability, default value and flags.
 */
public abstract class AbstractColumn implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private Object name;
    private int position;
    private int type;
    private int columnSize;
    private int decimalDigits;
    private int precision;
    private int radix = 10;
    private int nullable = 1;
    private boolean nullAllowed = true;
    private boolean hasDefault;
    private Object defaultValue;
    private boolean autoIncrement;
    private boolean computed;
    private boolean unique;
    private boolean primaryKey;

    /** The name, bytes decoded with the platform charset. */
    public String getName() {
        return getName(null);
    }

    /** The name, bytes decoded with the charset. */
    public String getName(String charset) {
        return name == null ? null : ValueConverter.toStringValue(name, charset);
    }

    public String getLocalizedName(String charset) {
        return getName(charset);
    }

    /** A String, or the name's bytes as the file stores them. */
    public void setName(Object name) {
        this.name = name instanceof char[] ? new String((char[]) name) : name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSqlType() {
        return type;
    }

    public void setSqlType(int type) {
        this.type = type;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public void setColumnSize(int size) {
        this.columnSize = size;
    }

    /** The size in bytes the column takes in a row. */
    public int getSize() {
        return columnSize;
    }

    public int getLength() {
        return columnSize;
    }

    /** Characters needed to show a value: the size, or the width of the type's longest value. */
    public int getDisplaySize() {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 5;
            case Types.TINYINT:
            case 1116:
                return 4;
            case Types.SMALLINT:
                return 6;
            case Types.INTEGER:
                return 11;
            case Types.BIGINT:
                return 20;
            case Types.REAL:
                return 14;
            case Types.DOUBLE:
            case Types.FLOAT:
                return 24;
            case Types.TIMESTAMP:
                return 29;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return precision > 0 ? precision + 2 : columnSize;
            case 1112:
                return 21;
            case 1117:
                return 38;
            default:
                return columnSize;
        }
    }

    /** The width of the column's values when shown. */
    public int getColumnWidth() {
        return getDisplaySize();
    }

    /** The name the column is shown under. */
    public void setLabel(String label) {
        setName(label);
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int digits) {
        this.decimalDigits = digits;
    }

    public int getScale() {
        return decimalDigits;
    }

    public void setScale(int scale) {
        this.decimalDigits = scale;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getRadix() {
        return radix;
    }

    public void setRadix(int radix) {
        this.radix = radix;
    }

    /** DatabaseMetaData's columnNoNulls (0), columnNullable (1) or columnNullableUnknown (2). */
    public int getNullable() {
        return nullable;
    }

    public void setNullable(int nullable) {
        this.nullable = nullable;
    }

    public void setNullability(int nullable) {
        setNullable(nullable);
    }

    public boolean isNullAllowed() {
        return nullAllowed;
    }

    public void setNullAllowed(boolean allowed) {
        this.nullAllowed = allowed;
    }

    public boolean hasDefault() {
        return hasDefault;
    }

    public Object getDefault() {
        return defaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefault(Object value) {
        this.defaultValue = value;
        this.hasDefault = true;
    }

    /** The column's default value. */
    public void setObject(Object value) {
        setDefault(value);
    }

    public Object getValueObject() {
        return defaultValue;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public boolean isComputed() {
        return computed;
    }

    public void setComputed(boolean computed) {
        this.computed = computed;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** Values that the database makes itself can't be written. */
    public boolean isReadOnly() {
        return autoIncrement || computed;
    }

    /** True while the column lacks a name or a type. */
    public boolean isIncomplete() {
        return name == null || type == 0 && !(this instanceof SqlColumn);
    }

    public String getTypeName() {
        return typeName(type);
    }

    public String getSqlTypeName() {
        return typeName(type);
    }

    /** The column itself; a statement's column answers the table column it reads. */
    public AbstractColumn getBaseColumn() {
        return this;
    }

    /** The column a name refers to from this column: the column itself. */
    public AbstractColumn findColumn(String name) {
        return this;
    }

    public void copyFrom(AbstractColumn other) {
        this.name = other.name;
        this.position = other.position;
        this.type = other.type;
        this.columnSize = other.columnSize;
        this.decimalDigits = other.decimalDigits;
        this.precision = other.precision;
        this.radix = other.radix;
        this.nullable = other.nullable;
        this.nullAllowed = other.nullAllowed;
        this.hasDefault = other.hasDefault;
        this.defaultValue = other.defaultValue;
        this.autoIncrement = other.autoIncrement;
        this.computed = other.computed;
        this.unique = other.unique;
        this.primaryKey = other.primaryKey;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text types compare with regard to case. */
    public static boolean isCaseSensitiveType(int type) {
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
                return true;
            default:
                return false;
        }
    }

    /** The SQL name of a JDBC type or of one of the driver's own types. */
    public static String typeName(int type) {
        switch (type) {
            case Types.BIT:
                return "BIT";
            case Types.BOOLEAN:
                return "BOOLEAN";
            case Types.TINYINT:
                return "TINYINT";
            case Types.SMALLINT:
                return "SMALLINT";
            case Types.INTEGER:
                return "INTEGER";
            case Types.BIGINT:
                return "BIGINT";
            case Types.REAL:
                return "REAL";
            case Types.FLOAT:
                return "FLOAT";
            case Types.DOUBLE:
                return "DOUBLE";
            case Types.NUMERIC:
                return "NUMERIC";
            case Types.DECIMAL:
                return "DECIMAL";
            case Types.CHAR:
                return "CHAR";
            case Types.VARCHAR:
                return "VARCHAR";
            case Types.LONGVARCHAR:
                return "LONGVARCHAR";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
                return "TIME";
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            case Types.BINARY:
                return "BINARY";
            case Types.VARBINARY:
                return "VARBINARY";
            case Types.LONGVARBINARY:
                return "LONGVARBINARY";
            case Types.BLOB:
                return "BLOB";
            case Types.CLOB:
                return "CLOB";
            case Types.JAVA_OBJECT:
                return "JAVA_OBJECT";
            case Types.OTHER:
                return "OTHER";
            case Types.NULL:
                return "NULL";
            case 1112:
                return "CURRENCY";
            case 1114:
                return "OLE";
            case 1116:
                return "BYTE";
            case 1117:
                return "GUID";
            case 1118:
                return "COMPLEX";
            default:
                return "TYPE " + type;
        }
    }
}
