package com.valsalia.sql;

import com.dorlafen.global.Identifier;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueParser;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Description of a table column: its name (text, or bytes in the file's encoding), number, JDBC
 * type (java.sql.Types or the drivers' own codes above 1111), length, numeric precision and scale,
 * nullability, default and description, and a value.
 */
public class ColumnRef {
    private Object name;
    /** The column's number in its table. */
    public int index;
    private int sqlType;
    private int length;
    private int scale;
    private int numericPrecision;
    /** The column's type code in the file, from which its JDBC type is derived. */
    public byte precision;
    private int nullability = ResultSetMetaData.columnNullable;
    private boolean autoIncrement;
    private boolean unique;
    private boolean primaryKey;
    private boolean hasDefault;
    private Object defaultValue;
    private String description;
    private Object value;
    /** The type of the value, where one is known (none for the literal null). */
    private Object valueType;
    /** For a subquery used as a value: the column references read inside it. */
    public ColumnRef[] subqueryRefs;

    public ColumnRef() {
    }

    /** A reference to the column named name (a String, an Identifier or the name's bytes). */
    public ColumnRef(Object name) {
        this.name = name;
    }

    /** The column references of a list, in order (null for none). */
    public static ColumnRef[] fromList(ObjectList refs) {
        if (refs == null) {
            return null;
        }
        ColumnRef[] array = new ColumnRef[refs.size()];
        refs.toArray(array);
        return array;
    }

    /** refs followed by the references of more (either may be null). */
    public static ColumnRef[] merge(ColumnRef[] refs, ObjectList more) {
        if (refs == null || more == null) {
            return refs == null ? fromList(more) : refs;
        }
        ColumnRef[] merged = new ColumnRef[refs.length + more.size()];
        System.arraycopy(refs, 0, merged, 0, refs.length);
        for (int i = 0; i < more.size(); i++) {
            merged[refs.length + i] = (ColumnRef) more.get(i);
        }
        return merged;
    }

    /** Copies the description of another column (not its value). */
    public void copyFrom(ColumnRef other) {
        name = other.name;
        index = other.index;
        sqlType = other.sqlType;
        length = other.length;
        scale = other.scale;
        numericPrecision = other.numericPrecision;
        precision = other.precision;
        nullability = other.nullability;
        autoIncrement = other.autoIncrement;
        unique = other.unique;
        primaryKey = other.primaryKey;
        hasDefault = other.hasDefault;
        defaultValue = other.defaultValue;
        description = other.description;
    }

    /** Position of column in record (by identity), or -1. */
    public static int indexOf(ColumnRef[] record, ColumnRef column) {
        for (int i = 0; i < record.length; i++) {
            if (record[i] == column) {
                return i;
            }
        }
        return -1;
    }

    /** Position in record of the column numbered columnIndex, or -1. */
    public static int indexOf(ColumnRef[] record, int columnIndex) {
        for (int i = 0; i < record.length; i++) {
            if (record[i] != null && record[i].index == columnIndex) {
                return i;
            }
        }
        return -1;
    }

    /** Sets the name: a String, or the bytes of the name in the file's encoding. */
    public void setName(Object name) {
        this.name = name;
    }

    /** The name, bytes decoded with the platform's encoding. */
    public String getName() {
        return getName(null);
    }

    /** The name, bytes decoded with encoding (null for the platform's). */
    public String getName(String encoding) {
        try {
            return ValueParser.toText(name, encoding);
        } catch (SQLException e) {
            return new String((byte[]) name);
        }
    }

    /** The name as an Identifier: the one the parser gave, or one made from the name's text. */
    public Identifier getIdentifier() {
        return name instanceof Identifier ? (Identifier) name : new Identifier(getName());
    }

    public String getNameFor(String encoding) {
        return getName(encoding);
    }

    public String getColumnRefName(String encoding) {
        return getName(encoding);
    }

    public int getIndex() {
        return index;
    }

    public int getColumnNumber() {
        return index;
    }

    public void setColumnNumber(int columnNumber) {
        index = columnNumber;
    }

    public void setSqlType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getSqlType() {
        return sqlType;
    }

    public int getType() {
        return sqlType;
    }

    public int getDataType() {
        return sqlType;
    }

    /** The name of the JDBC type, or of the drivers' own type code. */
    public String getTypeName() {
        return sqlTypeName(sqlType);
    }

    /** The name of the column's JDBC type code. */
    public String getSqlTypeName() {
        return sqlTypeName(sqlType);
    }

    /**
     * The JDBC type a type name written in SQL names, as {1, the type code}: the names of
     * java.sql.Types and INT, in any letter case; null for a name that is none of them.
     */
    public static int[] parseTypeName(String typeName) {
        String name = typeName.trim().toUpperCase();
        if (name.equals("INT")) {
            name = "INTEGER";
        }
        try {
            return new int[] {1, java.sql.JDBCType.valueOf(name).getVendorTypeNumber().intValue()};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The name of a JDBC type code, or of the drivers' own codes above 1111. */
    public static String sqlTypeName(int sqlType) {
        switch (sqlType) {
            case 1112:
                return "CURRENCY";
            case 1114:
                return "OLE";
            case 1116:
                return "BYTE";
            case 1117:
                return "GUID";
            case 1118:
                return "AUTOINCREMENT";
            default:
                try {
                    return java.sql.JDBCType.valueOf(sqlType).getName();
                } catch (IllegalArgumentException e) {
                    return "TYPE " + sqlType;
                }
        }
    }

    /** Memo and OLE columns, whose values are stored outside the row. */
    public boolean isLongValue() {
        return sqlType == Types.LONGVARCHAR || sqlType == 1114;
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

    public int getNumericPrecision() {
        return numericPrecision;
    }

    public void setNumericPrecision(int numericPrecision) {
        this.numericPrecision = numericPrecision;
    }

    /** The numeric precision, stored in one byte of the column definition. */
    public int getByteWidth() {
        return numericPrecision;
    }

    /** The numeric scale, stored in the byte after the precision. */
    public int getLongWidth() {
        return scale;
    }

    /** ResultSetMetaData.columnNoNulls (0) or columnNullable (1). */
    public int getNullability() {
        return nullability;
    }

    public void setNullable(int nullability) {
        this.nullability = nullability;
    }

    /** 0 when the column is required (no nulls), 1 when not: the nullability. */
    public int getRequired() {
        return nullability;
    }

    public void setRequired(int required) {
        nullability = required;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean hasDefaultValue() {
        return hasDefault;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefault(Object defaultValue) {
        this.defaultValue = defaultValue;
        hasDefault = true;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The name the reference reads a column by: the Identifier of a bare or qualified column, or
     * null for a reference named by text (a literal, a labelled value).
     */
    public Object getSource() {
        return name instanceof Identifier ? name : null;
    }

    public void setValueType(Object valueType) {
        this.valueType = valueType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The column a reference stands for: itself (a ColumnProxy gives its table's column). */
    public ColumnRef getTarget() {
        return this;
    }

    /** The label the column is shown under: alias where given, else its name. */
    public String lookup(String alias) {
        return alias != null ? alias : getName();
    }
}
