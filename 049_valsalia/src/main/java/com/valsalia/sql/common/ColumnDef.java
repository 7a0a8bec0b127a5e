package com.valsalia.sql.common;

import com.valsalia.global.IntHashTable;

/**
 * The definition of a result column: the table it comes from (null for a computed one), its
 * position, name, SQL type, nullability (a ResultSetMetaData code), display size, precision,
 * scale and the column's text attributes (charset or time zone). It is a BaseValue, whose type,
 * nullability, display size, precision and scale it sets, as the tables hand their listing
 * columns to their value readers as one.
 */
public class ColumnDef extends BaseValue implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final ColumnMeta table;
    private final int index;
    private final String name;
    private final String attributes;

    public ColumnDef(ColumnMeta table, int index, String name, int type, int nullable, int columnSize,
            int precision, int scale, String attributes) {
        this.table = table;
        this.index = index;
        this.name = name;
        setSqlType(type);
        setNullable(nullable);
        setDisplaySize(columnSize);
        setPrecision(precision);
        setScale(scale);
        this.attributes = attributes;
    }

    /** The positions of the columns by name, case ignored; the first of equal names wins. */
    public static IntHashTable buildIndex(ColumnDef[] columns) {
        IntHashTable index = new IntHashTable(columns.length * 2 + 1, true);
        for (int i = 0; i < columns.length; i++)
            index.putIfAbsent(columns[i].getName(), i);
        return index;
    }

    /** The table the column comes from; null for a computed one. */
    public ColumnMeta getTable() {
        return table;
    }

    /** The column's index in its table: -1 the row id, -2 the lock flag. */
    public int getIndex() {
        return index;
    }

    /** A computed column, of no table. */
    public boolean isVirtual() {
        return table == null;
    }

    public String getName() {
        return name;
    }

    /** A defined column is labelled by its name. */
    public String getLabel() {
        return name;
    }

    public int getType() {
        return getSqlType();
    }

    public int getColumnSize() {
        return getDisplaySize();
    }

    public String getAttributes() {
        return attributes;
    }
}
