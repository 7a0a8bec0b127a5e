/*
 * Row cursor over an IndexTable that forwards every navigation, search, encoding, evaluation and
 * write to the handle, passing along its BytesRecord wherever the handle needs cursor state. The
 * constructor accepts only an IndexTable, which keeps the casts in each method valid. Once close
 * clears the handle, these methods can no longer be used.
 */
package com.valsalia.sql;

import com.valsalia.b.RowRef;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RowSetCursor extends AbstractTableRow {
	/**
	 * Holds the key and value arrays plus the current slot index that currentKey and isNullCurrent
	 * read; it starts out null.
	 */
	protected transient BytesRecord cursor = null;
	
	protected BaseRowStore getCursor(){
		return this.cursor;
	}
	
	protected int invalidIndex(){
		return -2;
	}
	
	/**
	 * Returns the key at the cursor's current slot; currentRowOrdinal and containsKey pass this
	 * key to the handle.
	 */
	public byte[] currentKey() {
		return this.cursor.keys[this.cursor.current];
	}

	public int currentRowOrdinal() throws SQLException {
		return ((IndexTable) this.table).rowOrdinal(currentKey());
	}

	public void reset() throws SQLException {
		((IndexTable) this.table).resetCursor(this.cursor );
	}

	/**
	 * Moving to the end is done through the handle's saveState on this cursor.
	 */
	public void moveToEnd() throws SQLException {
		((IndexTable) this.table).saveState(this.cursor);
	}

	public boolean move(int len) throws SQLException {
		return ((IndexTable) this.table).moveCursor(this.cursor, len);
	}
	
	/**
	 * findNext and findNextByKey both search with type 1; findNextByKey uses the bytes of the
	 * RowRef as the prefix.
	 */
	public boolean findNext(byte[] prefix) throws SQLException {
		return searchBytes(prefix, 1);
	}

	public boolean findNextByKey(RowRef ptr) throws SQLException {
		return searchBytes(ptr.getBytes(), 1);
	}

	private boolean searchBytes(byte[] recBuffer, int type) throws SQLException {
		return ((IndexTable) this.table).searchBytes(recBuffer,this.cursor, type);
	}

	protected int readColumns(int[] smeta, ResultSet preloadInputStream) throws SQLException {
		return ((IndexTable) this.table).readColumns(smeta,preloadInputStream);
	}

	protected byte[] encodeRow(int[] fvcs, Object[] tmpObjs,Object[] stmpLobs) throws SQLException {
		return ((IndexTable) this.table).encodeRow(fvcs,tmpObjs,stmpLobs);
	}

	protected byte[] encodeRowFull(byte[] changedbits, int[] col_curd,Object[] tmpObj, Object[] caches, int[] posi, boolean move)throws SQLException {
		return ((IndexTable) this.table).encodeRowFull(this.cursor,changedbits,col_curd,tmpObj,caches,posi,move);
	}
	
	public boolean isNullCurrent() throws SQLException{
		return LockingTable.isNull(this.cursor.values[this.cursor.current]);
	}

	protected boolean locate(byte[] prefix, boolean ascending) throws SQLException {
		return ((IndexTable) this.table).locate(prefix,ascending);
	}

	public Object evaluateColumn(ColumnDef column, int field, String charset) throws SQLException {
		return ((IndexTable) this.table).evaluateColumn(this.cursor,(IndexColumn) column,field,charset);
	}

	public boolean containsKey() throws SQLException {
		return ((IndexTable) this.table).containsKey(currentKey());
	}

	protected boolean writeRow(Object index, byte[] row) throws SQLException {
		return ((IndexTable) this.table).writeRow(index,row);
	}

	protected boolean updateRow(Object index, byte[] row) throws SQLException {
		return ((IndexTable) this.table).updateRow(index,row);
	}

	protected RowSetCursor(IndexTable indexTable, String source) {
		super(indexTable, source);
	}
}
