package com.valsalia.sql.common;

import com.valsalia.global.IntHashTable;

/**
 * The definition of a result column: the table it comes from (null for a computed one), its
 * position, name, SQL type, nullability (a ResultSetMetaData code), display size, precision,
 * scale and the column's text attributes (charset or time zone).
 */
public class ColumnDef implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private final ColumnMeta table;
    private final int index;
    private final String name;
    private final int type;
    private final int nullable;
    private final int columnSize;
    private final int precision;
    private final int scale;
    private final String attributes;

    public ColumnDef(ColumnMeta table, int index, String name, int type, int nullable, int columnSize,
            int precision, int scale, String attributes) {
        this.table = table;
        this.index = index;
        this.name = name;
        this.type = type;
        this.nullable = nullable;
        this.columnSize = columnSize;
        this.precision = precision;
        this.scale = scale;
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

    public String getName() {
        return name;
    }

    /** A defined column is labelled by its name. */
    public String getLabel() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getNullable() {
        return nullable;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public String getAttributes() {
        return attributes;
    }
}
