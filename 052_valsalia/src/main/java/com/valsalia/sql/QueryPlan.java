/*
 * Holds one parsed statement: its SQL text, the ExecContext it came from, that context's items
 * copied into columns, and a rowsets array of the same length for resources opened against those
 * items. On a read-only connection the constructor rejects any item that is not a query.
 * closeResources, which finalize also runs, releases each held rowset under this plan's owner id
 * and then drops both arrays.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class QueryPlan {

	/***********************************************************************************************
	 * Parsed SQL execution plan
	 **********************************************************************************************/
	private String sqlText;
	protected ExecContext queryPlan;

	protected CursorBase[] columns;
	protected ResourceHolder[] rowsets;
	private int ownerId = 0;

	protected transient boolean closed = false;

	protected String getSql( ) {
		return sqlText;
	}

	protected String getSqlFor( int columnIndex ) {
		if ( columns != null ) {
			if ( columnIndex < columns.length )
				return sqlText;
		}
		return sqlText;
	}

	protected QueryPlan( int ownerId, SqlConnection connection, ExecContext queryPlan, String sqlText ) throws SQLException {
		this.queryPlan = queryPlan;
		this.sqlText = sqlText;
		// The array is sized from items, so toArray fills it in place.
		columns = new CursorBase[queryPlan.items.size( )];
		queryPlan.items.toArray( columns );

		rowsets = new ResourceHolder[columns.length];

		if ( connection.isReadOnly( ) ) {
			// On a read-only connection every item must have type 62 or 84; the first item of any
			// other type stops construction with code 147456.
			for ( int i = 0; i < columns.length; i++ ) {
				/* The database is in read-only mode */
				if ( columns[i].type != 62
						&& columns[i].type != 84 ) {
					throw SQLState.SQLException(
							"Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.",
							147456 );
				}
			}

		}

		this.ownerId = ownerId;
	}

	protected void finalize( ) { // AutoClose!
		closeResources( );
	}

	protected void closeResources( ) {
		// After the first call columns is null, so a repeat call, including the one from finalize,
		// does nothing.
		if ( columns != null )
			synchronized ( columns ) { // if columns is running, we'll waiting until it returns.
				if ( rowsets != null ) {
					for ( int i = 0; i < rowsets.length; i++ ) {
						if ( rowsets[i] != null ) {
							rowsets[i].release( ownerId );
							rowsets[i] = null;
						}
					}
					rowsets = null;
				}
			}
		columns = null;
	}
}
