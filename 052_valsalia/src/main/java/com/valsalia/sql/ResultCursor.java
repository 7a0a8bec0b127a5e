/*
 * A table handle that moves through the records of an AbstractTable core and reads cells from a
 * ByteColumnBuffer. The buffer's RecordBlock voidFlag holds the current 1-based record number, 0
 * before the first row and count + 1 after the last, and position indexes that row within the
 * block of count rows the buffer holds. moveRow steps inside the block when it can and otherwise
 * fetches through moveToRow; getCellValue decodes the cells at the current position and caches
 * them by row and column.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.storage.DriverConfig;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class ResultCursor extends TableHandle {
	protected ResultCursor( TransactionManager owner, String name5, QualifiedName name3, int flags, DriverConfig cfg ) {
		super( owner, name5, name3, flags, cfg );
	}

	protected AbstractTable getCore( ) throws SQLException {
		return (AbstractTable) requireSession( );
	}

	protected boolean hasRow( int id ) throws SQLException {
		// A negative id is rejected without asking the core.
		return ( id >= 0 ) && getCore( ).hasLock( id );
	}

	protected boolean setCell( Object cellId, int recno ) throws SQLException {
		// Record numbers from 0 up to the row count are accepted; a locking failure is reported as
		// false, not thrown.
		if ( recno < 0 || recno > countRows( false ) ) return false;

		try {
			getCore( ).lockRecord( cellId, recno, false, rowIndex );
		} catch ( SQLException ignore ) {
			return false;
		}
		return true;
	}

	protected boolean containsValue( Object lock, int count ) throws SQLException {
		return getCore( ).tryLock( lock, count );
	}

	public void loadRows( Vector result ) throws SQLException {
		// A closed cursor leaves result untouched, so getResultSet then builds from an empty
		// Vector.
		if ( !isClosed( ) ) getCore( ).loadRows( result );
	}

	public ResultSet getResultSet( ) throws SQLException {
		Vector v = new Vector( );
		loadRows( v );
		return getCore( ).buildResultSet( v, tableName );
	}

	protected int getRowNumber( ByteColumnBuffer cellline ) throws java.sql.SQLException {
		return ( (RecordBlock) cellline ).voidFlag;
	}

	protected void resetRow( ByteColumnBuffer cellline ) {
		( (RecordBlock) cellline ).voidFlag = 0;
		cellline.position = 0;
		cellline.count = 0;
	}

	protected void moveAfterEnd( ByteColumnBuffer cellline ) throws java.sql.SQLException {
		( (RecordBlock) cellline ).voidFlag = countRows( false ) + 1;
		cellline.position = 0;
		cellline.count = 0;
	}

	protected boolean moveRow( ByteColumnBuffer cellline, int n ) throws SQLException {
		// When stepping forward onto the last counted row, countRows(true) refreshes the count
		// first; error code 721152 from it is ignored.
		if ( ( n == 1 ) && ( getRowNumber( cellline ) + 1 == countRows( false ) ) ) {
			try {
				countRows( true );
			} catch ( SQLException ex ) {
				if ( ex.getErrorCode( ) != 721152 ) throw ex;
			}
		}

		int newid = ( (RecordBlock) cellline ).voidFlag + n;

		( (RecordBlock) cellline ).voidFlag -= cellline.position;
		// After position is subtracted, voidFlag holds the first record of the block. With
		// voidFlag 12, position 2 and count 5 the block covers records 10 to 14: n = 1 gives 13
		// and moves inside it, while n = 3 gives 15 and goes to moveToRow.
		if ( newid < ( (RecordBlock) cellline ).voidFlag + cellline.count
				&& ( (RecordBlock) cellline ).voidFlag <= newid ) {
			cellline.position = newid - ( (RecordBlock) cellline ).voidFlag;
			( (RecordBlock) cellline ).voidFlag = newid;
			return true;
		}
		return moveToRow( newid, cellline, cellline.blockSize );
	}

	protected boolean moveToRow( int recno, ByteColumnBuffer buffer, int timeoutMillis ) throws SQLException {
		if ( recno < 1 ) {
			resetRow( buffer );
			return false;
		}

		// countRows(true) is asked only when countRows(false) already puts recno past the end.
		if ( recno > countRows( false ) && recno > countRows( true ) ) {
			moveAfterEnd( buffer );
			return false;
		}
		return getCore( ).fetchRecordsInto( owner, recno, buffer, timeoutMillis, rowIndex );
	}

	protected int loadFromResultSet( int[] cols, ResultSet source ) throws SQLException {
		AbstractTable core = getCore( );
		core.checkOpen( );
		int processed = 0;
		Object[] vals = new Object[cols.length];
		while ( source.next( ) ) {
			// Columns are read by position, 1 to cols.length, not by the numbers in cols, and the
			// same vals array is refilled for every row.
			for ( int p = 0; p < cols.length; p++ ) vals[p] = source.getObject( p + 1 );
			core.fetchIndexRows( this, cols, vals, null, rowIndex, tableName );
			processed++;
		}
		return processed;
	}

	protected int addRow( int[] colnos, Object[] oper1, Object[] oper2 ) throws SQLException {
		return getCore( ).fetchIndexRows( this, colnos, oper1, oper2, rowIndex, tableName );
	}

	protected boolean updateRow( ByteColumnBuffer cellline, int timeout, int[] colnos, Object[] oper1, Object[] oper2, int[] ops, boolean onlyCheck,
			int increment ) throws SQLException {
		return getCore( ).scanRows( this, timeout, cellline, colnos, oper1, oper2, ops, onlyCheck, increment, rowIndex, tableName );
	}

	protected boolean markRow( int rowno, boolean query_max ) throws SQLException {
		return getCore( ).seekRecord( this, rowno, query_max, rowIndex, tableName );
	}

	protected Object getCellValue( ByteColumnBuffer cellline, ColumnInfo2 col, int extra, String caller ) throws SQLException {
		if ( getRowNumber( cellline ) == 0 ) return null;
		try {
			// With bit 0x1 of extra set, VARCHAR and CHAR cells are decoded each time and not
			// cached. The row's bytes start at position * sectorSize, for example at 192 for
			// position 3 with sectorSize 64.
			if ( ( extra & 0x1 ) != 0
					&& ( col.getSqlType( ) == Types.VARCHAR || col.getSqlType( ) == Types.CHAR ) ) {
				return getCore( ).decodeValue( cellline.data, cellline.position * cellline.sectorSize, col, extra, caller );
			}

			if ( !cellline.loaded[cellline.position][col.columnIndex] ) { // decode once and cache the cell
				cellline.values[cellline.position][col.columnIndex] = getCore( ).decodeValue( cellline.data,
						cellline.position * cellline.sectorSize, col, extra, caller );
				cellline.loaded[cellline.position][col.columnIndex] = true;
			}
			return cellline.values[cellline.position][col.columnIndex];

		} catch ( NullPointerException e ) {
			// A NullPointerException while decoding is reported as SQLException code 393216.
			throw SQLState.SQLException( "Maybe you are trying to access a closed table.", 393216 );
		}
	}

	protected void execute( BaseBuffer session ) {
		try {
			getCore( ).releaseRecordBuffer( session );
		} catch ( SQLException e ) {
			// A failure to release the buffer is ignored.
			;
		}
	}

}
