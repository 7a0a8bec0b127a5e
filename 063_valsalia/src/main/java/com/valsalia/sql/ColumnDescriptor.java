package com.valsalia.sql;

import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.QualifiedName;

public class ColumnDescriptor extends ColumnInfo
{

    public ColumnDescriptor(RowAccessor cursor, int pos2, QualifiedName fqn,
            int type, String label, Column cd, String key)
    {
        super(cursor, fqn, type, label, cd);
        // key is the charset the column's text is read in (callers hand the table's), not a name.
        this.encoding = key;
        this.position = pos2;
    }

    /**
     * source must be a ColumnDescriptor, or the cast fails.
     */
    protected void copyFrom(ColumnInfo source)
    {
        super.copyFrom(source);
        this.position = ((ColumnDescriptor) source).position;
    }

    /** The column's length in the record; TextIndexEntry takes it from its mapper when it has one. */
    public int getLength()
    {
        return getSize();
    }

    transient int position;

    protected ColumnDescriptor()
    {
    }
}
