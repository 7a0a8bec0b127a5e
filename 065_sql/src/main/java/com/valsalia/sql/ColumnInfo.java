package com.valsalia.sql;

import com.valsalia.sql.common.Field;
import com.valsalia.sql.common.Table;

/**
 * A column of a cursor: its table, position, name and label, and the field it is stored in.
 */
public class ColumnInfo {
    protected DriverConnection connection;
    protected Table table;
    /**
     * The position of the column in its table, from 1.
     */
    protected int position;
    protected int size;
    protected String name;
    protected String label;
    protected Field field;
    protected String encoding;

    public void copyFrom(ColumnInfo source) {
        this.connection = source.connection;
        this.table = source.table;
        this.position = source.position;
        this.size = source.size;
        this.name = source.name;
        this.label = source.label;
        this.field = source.field;
        this.encoding = source.encoding;
    }

    public String getName() {
        return name;
    }

    /**
     * The label, which is the name unless the table's database gives a longer one.
     */
    public String getLabel() {
        return label == null ? name : label;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The stored size in bytes.
     */
    public int getSize() {
        return size;
    }

    public Field getField() {
        return field;
    }

    /**
     * The java.sql.Types code of the values.
     */
    public int getType() {
        return field.getSqlType();
    }
}
