package com.valsalia.sql;

import java.io.Serializable;
import java.sql.Types;

/**
 * A column of a table: its name, SQL type (java.sql.Types), length, scale, nullability, default
 * and position. Binary tables keep their columns serialized in the file header.
 */
public class ColumnDefinition implements Serializable, Cloneable, Evaluator {
    private static final long serialVersionUID = 1L;

    private String name;
    private int sqlType;
    private int length;
    private int scale;
    private boolean nullable = true;
    private int index;
    /** The class of an ARRAY or JAVA_OBJECT column's values. */
    private String className;
    /** What fills the column when a row leaves it out: a value, or an expression worked out per row. */
    protected Object valueSource;

    public ColumnDefinition(int sqlType, int length, int scale, String name) {
        this.sqlType = sqlType;
        this.length = length;
        this.scale = scale;
        this.name = name;
    }

    protected ColumnDefinition(ColumnDefinition other) {
        this(other.sqlType, other.length, other.scale, other.name);
        nullable = other.nullable;
        index = other.index;
        className = other.className;
        valueSource = other.valueSource;
    }

    /** The columns of columns at the given positions. */
    public static ColumnDefinition[] subset(ColumnDefinition[] columns, int[] positions) {
        ColumnDefinition[] picked = new ColumnDefinition[positions.length];
        for (int i = 0; i < positions.length; i++) {
            picked[i] = columns[positions[i]];
        }
        return picked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void rename(String newName) {
        this.name = newName;
    }

    public int getSqlType() {
        return sqlType;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    /** The bytes the column takes in a record, or its declared length. */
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

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    /** The position of the column in its table, from 0. */
    public int index() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The field of a text row that holds the column. */
    public int getFieldIndex() {
        return index;
    }

    /** The column this one stands for; itself unless it is an alias. */
    public ColumnDefinition getBaseColumn() {
        return this;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Object getValueSource() {
        return valueSource;
    }

    /** A column picks every row. */
    public Object getCondition() {
        return null;
    }

    /** Whether a record holds the column's values as long values rather than as text. */
    public boolean isLongValue() {
        switch (sqlType) {
            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
            case Types.JAVA_OBJECT:
            case Types.ARRAY:
            case Types.BLOB:
            case Types.CLOB:
            case Types.SQLXML:
                return true;
            default:
                return false;
        }
    }

    /** The digits or characters the column holds, as DatabaseMetaData reports them. */
    public int getPrecision() {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;
            case Types.TINYINT:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.REAL:
                return 7;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 15;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 19;
            default:
                return length;
        }
    }

    /** The SQL name of the column's type. */
    public String getTypeName() {
        return com.valsalia.sql.common.Column.getTypeName(sqlType);
    }

    public ColumnDefinition clone() {
        try {
            return (ColumnDefinition) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof ColumnDefinition)) {
            return false;
        }
        ColumnDefinition c = (ColumnDefinition) o;
        return sqlType == c.sqlType && length == c.length && scale == c.scale
                && (name == null ? c.name == null : name.equalsIgnoreCase(c.name));
    }

    public int hashCode() {
        return (name == null ? 0 : name.toUpperCase().hashCode()) * 31 + sqlType;
    }

    public String toString() {
        return name;
    }
}
