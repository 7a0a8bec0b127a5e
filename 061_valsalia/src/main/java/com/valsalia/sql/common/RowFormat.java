package com.valsalia.sql.common;

/**
 * The format of one column: SQL type, precision, display size, scale, storage type, sign, default
 * value and key and option flags. Written from its callers: ColumnInfo reads, writes and copies
 * these properties, the parser's column definition sets the options.
 */
public class RowFormat {

    private int sqlType;
    private int precision;
    private int displaySize;
    private int scale;
    private int storageType;
    private boolean unsigned;
    private boolean hasDefaultValue;
    private Object defaultValue;
    private boolean primaryKey;
    private boolean uniqueKey;
    private int flags;
    private boolean autoIncrement;
    private boolean nullable;
    private boolean sharded;

    public RowFormat() {
    }

    /**
     * Copies every property of the other format.
     */
    public void copyFrom(RowFormat other) {
        sqlType = other.sqlType;
        precision = other.precision;
        displaySize = other.displaySize;
        scale = other.scale;
        storageType = other.storageType;
        unsigned = other.unsigned;
        hasDefaultValue = other.hasDefaultValue;
        defaultValue = other.defaultValue;
        primaryKey = other.primaryKey;
        uniqueKey = other.uniqueKey;
        flags = other.flags;
        autoIncrement = other.autoIncrement;
        nullable = other.nullable;
        sharded = other.sharded;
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

    public int getDisplaySize() {
        return displaySize;
    }

    public void setDisplaySize(int displaySize) {
        this.displaySize = displaySize;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public boolean isUnsigned() {
        return unsigned;
    }

    public void setUnsigned(boolean unsigned) {
        this.unsigned = unsigned;
    }

    /**
     * True once a default has been set, even a null one.
     */
    public boolean hasDefaultValue() {
        return hasDefaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * The default value, under the name the CREATE TABLE option columns are read with.
     */
    public Object getValue() {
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

    public boolean isUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(boolean uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    /** Whether the column takes nulls, as JDBC gives it: 1 (columnNullable) or 0 (columnNoNulls). */
    public int getNullable() {
        return nullable ? 1 : 0;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public void setSharded(boolean sharded) {
        this.sharded = sharded;
    }
}
