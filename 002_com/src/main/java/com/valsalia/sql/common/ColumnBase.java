package com.valsalia.sql.common;

/**
 * What a column is, whatever holds it: SQL type (java.sql.Types), precision, scale, display size,
 * byte size in a record, nullability (ResultSetMetaData's codes), sign, case sensitivity, default
 * value, and the constraints a table definition gives it.
 */
public abstract class ColumnBase implements com.valsalia.collect.SqlTyped {
    private String name;
    private int sqlType;
    private int precision;
    private int scale;
    private int displaySize;
    private int size;
    private int nullable = java.sql.ResultSetMetaData.columnNullableUnknown;
    private boolean signed;
    private boolean caseSensitive;
    private boolean autoIncrement;
    private boolean hasDefaultValue;
    private Object defaultValue;
    private boolean primaryKey;
    private boolean unique;
    private String comment;
    private String onUpdate;
    private String className;
    private String formatPattern;

    protected ColumnBase() {
    }

    /** Takes over every attribute of other. */
    public void copyFrom(ColumnBase other) {
        name = other.name;
        sqlType = other.sqlType;
        precision = other.precision;
        scale = other.scale;
        displaySize = other.displaySize;
        size = other.size;
        nullable = other.nullable;
        signed = other.signed;
        caseSensitive = other.caseSensitive;
        autoIncrement = other.autoIncrement;
        hasDefaultValue = other.hasDefaultValue;
        defaultValue = other.defaultValue;
        primaryKey = other.primaryKey;
        unique = other.unique;
        comment = other.comment;
        onUpdate = other.onUpdate;
        className = other.className;
        formatPattern = other.formatPattern;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSqlType() {
        return sqlType;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getDisplaySize() {
        return displaySize;
    }

    public void setDisplaySize(int displaySize) {
        this.displaySize = displaySize;
    }

    /** Bytes the value takes in a record. */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getNullable() {
        return nullable;
    }

    public void setNullable(int nullable) {
        this.nullable = nullable;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public boolean hasDefaultValue() {
        return hasDefaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
        this.hasDefaultValue = true;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** The expression a column takes on update (ON UPDATE). */
    public String getOnUpdate() {
        return onUpdate;
    }

    public void setOnUpdate(String onUpdate) {
        this.onUpdate = onUpdate;
    }

    /** The Java class of the values. */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /** The date/time pattern the column's values are written in; null takes the table's. */
    public String getFormatPattern() {
        return formatPattern;
    }
}
