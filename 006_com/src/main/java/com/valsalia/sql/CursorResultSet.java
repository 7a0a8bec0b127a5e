/*
 * A cursor-backed result set that turns each row operation into a call on the owning statement,
 * cast to ResultSetCursor, passing either the BlockArray cursor field or an integer row position.
 * Operations on the current row take that position from intValue(). Operations handed a byte key
 * decode it first, and those that create a row encode the position they get back. The cursor field
 * starts null and nothing here assigns it, so it must be set before hasMore, searchBytes or the
 * navigation calls run.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;
import com.valsalia.base.LobLocator;
import com.valsalia.data.ByteWriter;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Rows are identified by an integer cursor position. Byte keys are that int encoded with
 * ByteUtils.toBytes and decoded with ByteUtils.toInt, so both sides must stay paired.
 */
public class CursorResultSet extends BaseResultSet{
	protected transient BlockArray cursor=null;
	
	protected CursorResultSet(ResultSetCursor cursor, String tableName){
		super(cursor, tableName);
	}
	
	protected AbstractGrid getGrid(){
		return this.cursor;
	}
	
	protected void writeTo(ByteWriter bw, byte[] keyBytes, int rsh) throws SQLException {
		bw.writeBytes(intValue(),keyBytes,rsh);
	}

	public byte[] getBytes() throws SQLException {
		return ByteUtils.toBytes(intValue());
	}

	public int intValue() throws SQLException {
		return ((ResultSetCursor)statement).getPosition(cursor);
	}

	public void moveBeforeFirst() {
		((ResultSetCursor)statement).resetPosition(cursor);
	}

	public void endCursor() throws SQLException {
		((ResultSetCursor)statement).moveAfterLast(cursor);
	}

	public boolean moveRelative(int idx) throws SQLException {
		return ((ResultSetCursor)statement).moveRelative(cursor, idx);
	}

	/**
	 * Decodes a key made by getBytes or buildKeyBytes back into a position and moves there; this
	 * and seek both pass 1 as the last argument of moveTo.
	 */
	public boolean moveToRowBytes(byte[] bytes) throws SQLException {
		return writeCursor(ByteUtils.toInt(bytes),1);
	}

	public boolean seek(LobLocator locator) throws SQLException {
		return writeCursor(locator.getInt(), 1);
	}
	
	protected boolean writeCursor(int curPos, int pos) throws SQLException {
		return ((ResultSetCursor)statement).moveTo(curPos,cursor,pos);
	}

	protected byte[] encodeRecord(byte[] key, Object lastKey, Object[] lastRow, Object[] row, int[] positions, boolean commit) throws SQLException {
		// Returns the caller's own key array when updateRow reports success and null otherwise, so
		// callers read null as a failed update; for a key encoding 7, updateRow runs against
		// position 7.
		return processRow(ByteUtils.toInt(key), lastKey, lastRow, row, positions, commit)?key:null;
	}

	protected boolean matchRecord(Object key, Object[] lastRow, Object[] row, int[] poses, boolean commit) throws SQLException {
		return processRow(intValue(), key, lastRow, row, poses, commit);
	}
	
	private boolean processRow(int curIndex, Object key, Object[] lastRow, Object[] row, int[] poses, boolean commit) throws SQLException{
		return ((ResultSetCursor)statement).updateRow(curIndex, key, lastRow, row, poses, commit);
	}

	protected int probeRow(Column[] params, ResultSet table) throws SQLException {
		return ((ResultSetCursor)statement).loadRows(params, table);
	}

	protected byte[] buildKeyBytes(Column[] columns, Object[] values, ColumnFilter filter) throws SQLException {
		// The position returned by insertRow becomes the new row's key, which moveToRowBytes and
		// searchBytes can later decode.
		return ByteUtils.toBytes(((ResultSetCursor)statement).insertRow(columns,values,filter));
	}

	/**
	 * Same insert as buildKeyBytes, but the new position is thrown away.
	 */
	protected void prepareKey(Column[] columns, Object[] values, ColumnFilter filter) throws SQLException {
		((ResultSetCursor)statement).insertRow(columns,values,filter);
	}
	
	protected boolean searchBytes(byte[] key, boolean stale) throws SQLException {
		try{
			return seekRow(ByteUtils.toInt(key),stale);
		}finally{
			// Runs whether rowAt returns or throws, so the cursor state is 0 after every key
			// lookup; seekCurrent does not do this reset.
			cursor.state=0;
		}
	}
	
	protected boolean seekCurrent(boolean stale) throws SQLException {
		return seekRow(intValue(),stale);
	}
	
	private boolean seekRow(int cursorIdx, boolean stale) throws SQLException {
		return ((ResultSetCursor)statement).rowAt(cursorIdx,stale);
	}
	
	public Object readValue(ColumnFactory columnFactory, int expectType, String columnName) throws SQLException {
		// columnFactory must be an ObjectColumn, or the cast throws ClassCastException.
		return ((ResultSetCursor)statement).getCachedValue(cursor,(ObjectColumn) columnFactory,expectType, columnName);
	}

	/** Whether the current row is the null row, as its table tells. */
	public boolean hasMore() throws SQLException {
		// cursor.position must fall within cursor.blocks, or the array access throws.
		return ((ResultSetCursor)statement).getHandler().isNull(cursor.blocks[cursor.position]);
	}

	public boolean isLocked() throws SQLException {
		return ((ResultSetCursor)this.statement).moveToRow(intValue());
	}
}
