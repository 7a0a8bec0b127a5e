package com.valsalia.sql.common;

import com.valsalia.global.TypeMapper;

import java.io.Serializable;

/**
 * One column of a result set: its name, the table and field it comes from (field index below 0
 * for a column that no table field holds), its type through FieldDescriptor, and the collation its
 * text values compare with.
 */
public class Column extends FieldDescriptor implements Serializable {
    protected Object table;
    private int fieldIndex;
    private String name;
    private String collation;
    private Object attribute;

    public Column() {
    }

    public Column(Object table, int fieldIndex, String name, int sqlType, int nullable,
            int length, int scale, int radix, String collation) {
        this.table = table;
        this.fieldIndex = fieldIndex;
        this.name = name;
        this.collation = collation;
        setSqlType(sqlType);
        setFetchDirection(nullable);
        setLength(length);
        setScale(scale);
        setRadix(radix);
        setSigned(isNumber(sqlType));
    }

    /** Numbers of these types carry a sign. */
    private static boolean isNumber(int sqlType) {
        switch (sqlType) {
            case java.sql.Types.TINYINT:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.BIGINT:
            case java.sql.Types.REAL:
            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
            case 1112:
                return true;
            default:
                return false;
        }
    }

    /** A result-set column for a table field: its name and type as the field describes them. */
    public static Column toColumnInfo(FieldDescriptor field, String collation) {
        Column column = new Column(null, -1, field.describe(collation), field.getSqlType(), field.getFetchDirection(),
                field.getLength(), field.getScale(), field.getRadix(), collation);
        column.copyFrom(field);
        return column;
    }

    public String toSqlString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    public int getDataType() {
        return getSqlType();
    }

    public String getCollation() {
        return collation;
    }

    public Object getAttribute() {
        return attribute;
    }

    public void setAttribute(Object attribute) {
        this.attribute = attribute;
    }

    public void copyFrom(FieldDescriptor f) {
        super.copyFrom(f);
        if (f instanceof Column) {
            Column c = (Column) f;
            table = c.table;
            fieldIndex = c.fieldIndex;
            name = c.name;
            collation = c.collation;
            attribute = c.attribute;
        }
    }

    /**
     * Maps each column name, without regard to case, to its 0-based index; a repeated name keeps
     * its first index.
     */
    public static TypeMapper buildIndexMap(Column[] columns) {
        TypeMapper map = new TypeMapper(columns.length * 2 + 1, true);
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName() != null) {
                map.putIfAbsent(columns[i].getName(), i);
            }
        }
        return map;
    }
}
