/*
 * Runs cursor-based row operations for a statement by passing each call to the connection, cast to
 * FixedTable, together with the cursor held here. setRow has to create the cursor first, because
 * the cursor starts null and open, close, seek, find, getValue and writeBytes all pass it on.
 * Results that come back as long values are boxed through ValueParser.
 */
package com.valsalia.sql;

import com.dorlafen.global.ValueParser;
import com.valsalia.concurrent.RowFilter;
import com.valsalia.data.Row;
import com.valsalia.support.DataWriter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DfPreparedStatement extends StatementBase {

	protected transient Cursor cursor=null;
	protected Cursor getCursorState()
	{
		return cursor;
	}

	protected DfPreparedStatement(FixedTable connection, String sql)	{
		super(connection, sql);
	}

	/**
	 * Replaces any earlier cursor with a new record set of the requested table type, taken from
	 * the connection's cursor factory.
	 */
	protected  void setRow(int tableType) throws SQLException {
		cursor = connection.getCursorFactory().createRecordSet(connection,tableType);
	}	

	protected boolean applyFilter( RowFilter filter) throws SQLException {
		return getMetaData().applyFilter(filter);
	}

	public void openCursor() throws SQLException {
		((FixedTable)connection).openCursor( cursor);
	}

	public void closeCursor() throws SQLException {
  		 ((FixedTable)connection).closeCursor( cursor);							
	}
	

	public boolean seekRow( long position ) throws SQLException {
		return ((FixedTable)connection).seek(cursor, position);
	}

	/**
	 * Key and row lookups both go through locate with mode 1, and a key is first turned into a row
	 * id by RowIds.
	 */
	public boolean matchesKey(Object key) throws SQLException {
		return locate(RowIds.toRowId(key), 1);
	}	

	public boolean findRow( Row row ) throws SQLException {
		return locate(row.getRowId(), 1 );
	}
		
	private boolean locate( long rowId, int mode) throws SQLException {
		return ((FixedTable)connection).find(
			rowId, 
			cursor, 
			mode 	
		);
	}
	
	protected int readRow(ColumnRef[] fields, ResultSet rs) throws SQLException{
		return ((FixedTable)connection).readRow(fields, rs);
	}       
	protected Object executeQuery(ColumnRef[] fields, Object[] values, QueryContext parent) throws SQLException {
		return ValueParser.longOf(((FixedTable)connection).executeQuery(fields,values,parent));
	}	
	
	/**
	 * Returns the boxed count when the insert reports more than zero, and null otherwise. The
	 * finally block resets the cursor status to 0 whether the insert succeeds or throws.
	 */
	protected Object executeInsert(Object key, Object source, Object[] columns, Object[] values, int[] types, boolean force) throws SQLException {
		try {
			long rc = ((FixedTable)connection).executeInsert(RowIds.toRowId(key), source, columns, values , types, force);
			return rc > 0  ? ValueParser.longOf(rc) : null;	
		}finally {
			cursor.status = 0;	
		}
	}

	public Object getValue(ValueSource source,int rowCount, String format) throws SQLException {
		return ((FixedTable)connection).getValue(cursor,(FieldReference)source,rowCount,format);
	}
	/**
	 * Data is written at the cursor's current position, so the cursor must exist and be positioned
	 * before this call.
	 */
	protected void writeBytes(DataWriter writer, final byte[] data, final int length) throws SQLException {
			writer.write( getCursorState().getPosition(), data,length);
	}
}
