/*
 * Extends ColumnDef with an ordinal column number, set from column_no by the main constructor and
 * carried over by copyFrom.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.RowFormat;


public class IndexColumn extends ColumnDef
{


    transient int ordinal;

    
    public IndexColumn(RowSource rowSource, int column_no, ConnectionInfo state, int sqlType, String schemaCatalog, RowFormat fmt, String caption)
    {
	super(rowSource, state, sqlType, schemaCatalog, fmt, caption);
	ordinal = column_no;
    }


    protected IndexColumn()
    {
    }
    

    public void copyFrom(ColumnDef c)
    {
	super.copyFrom(c);
	// The cast throws ClassCastException when c is not an IndexColumn.
	ordinal = ((IndexColumn) c).ordinal;
    }

}
