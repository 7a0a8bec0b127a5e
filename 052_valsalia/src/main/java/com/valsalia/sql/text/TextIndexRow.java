/*
 * Describes one column of a text table, built from a ColumnValue whose raw length and column name
 * feed the superclass constructor. When a TextDatabase is attached, the display width is that
 * database's maximum width for the raw length. Clones are made through the private constructor
 * followed by copyFrom.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.ColumnInfo2;
import com.valsalia.sql.ColumnSource;
import com.valsalia.sql.ColumnMeta2;
import com.valsalia.sql.common.QualifiedName;

class TextIndexRow extends ColumnInfo2
{
    transient ColumnValue                         handle;
    transient TextDatabase database;

    protected TextIndexRow(TextDatabase database, ColumnSource source, int ordinal, QualifiedName qualifiedName, ColumnValue handle, String suffix)
    {
        super(source, ordinal, qualifiedName, handle.rawLength, handle.columnName, handle, suffix);
        this.handle = handle;
        this.database=database;
    }

    private TextIndexRow()
    {
    }

    protected Object clone()
    {
        // The private constructor sets nothing, so copyFrom alone fills in the clone.
        TextIndexRow metaRow = new TextIndexRow();
        metaRow.copyFrom(this);
        return metaRow;
    }

    public void copyFrom(ColumnMeta2 metaRow)
    {
        super.copyFrom(metaRow);
        // The handle is shared, not copied. database is not carried over, so a clone's
        // getDisplayWidth uses the superclass width.
        this.handle = ((TextIndexRow)metaRow).handle;
    }

    public int getDisplayWidth()
    {
        if(database != null)
        {
            return database.getMaxColumnWidth(handle.rawLength);
        }
        else
        {
           return super.getDisplayWidth();
        }

    }
}
