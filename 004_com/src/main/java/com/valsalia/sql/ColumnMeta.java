package com.valsalia.sql;

import com.valsalia.msg.MetaChangeListener;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ColumnInfo;

/**
 * A column of a table a cursor reads: its name, position, type facts (taken from the field it
 * was made of), offset in the record and default value.
 */
public class ColumnMeta extends ColumnInfo {
    private final transient BaseConnection connection;
    private final int index;
    private final transient MetaChangeListener listener;
    private final int offset;
    private final String name;
    private final String encoding;
    private String defaultValue;

    public ColumnMeta(BaseConnection connection, int index, MetaChangeListener listener, int offset, String name,
            ColumnDescriptor column, String encoding) {
        this.connection = connection;
        this.index = index;
        this.listener = listener;
        this.offset = offset;
        this.name = name;
        this.encoding = encoding;
        super.copyFrom(column);
    }

    @Override
    public String getTypeName() {
        return name;
    }

    /** The position of the column in its table, from 0. */
    public int getIndex() {
        return index;
    }

    /** Where the column's bytes start in a record. */
    public int getOffset() {
        return offset;
    }

    public String getEncoding() {
        return encoding;
    }

    public BaseConnection getConnection() {
        return connection;
    }

    public MetaChangeListener getListener() {
        return listener;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getColumnType() {
        return getType();
    }

    /** The column's size as getColumns reports it: its precision for numbers, else its length. */
    public int getColumnSize() {
        return getPrecision() > 0 ? getPrecision() : getLength();
    }

    /** The bytes the column's value takes in a record, with padding bytes around it. */
    public int adjustPadding(int padding) throws java.sql.SQLException {
        return getLength() + padding;
    }
}
