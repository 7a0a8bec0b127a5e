/*
 * Cursor over a TableResultSet whose position is the RowBuffer2 held in current. Each operation
 * casts cursorSource to TableResultSet and delegates to it, passing current so the table reads or
 * moves that buffer. Keys and values are read at current.firstRow. current starts null and must be
 * set before any method that reads it.
 */
package com.valsalia.sql;

import com.valsalia.data.IndexKey;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultRowCursor extends AbstractResultSet {
    
	protected ResultRowCursor(TableResultSet r,String name){
        super(r,name);
    }
	
	/**
	 * Being transient, current is null again after deserialization.
	 */
	protected transient RowBuffer2 current=null;
	@Override
	protected BufferKey getCursor(){ return current; }
	@Override
	protected int cursorKind(){ return -2; }
	
	@Override
	public byte[] currentKey(){
		// The current key is the key at the buffer's current row (firstRow). current must be set first.
		return current.keys[current.firstRow];
	}
	
	@Override
	public int charCount()throws SQLException{
		TableResultSet tResultSet=
    		(TableResultSet)cursorSource;
        // Counts characters for the key of the current row.
        return tResultSet.charCount(currentKey());
	}
	@Override
    public void syncCurrent()throws SQLException {
		TableResultSet tResultSet=
			(TableResultSet)cursorSource;
        tResultSet.setRowFromCurrent(current);
	}
	@Override
	public void syncNext()throws SQLException {
    	TableResultSet tResultSet=
    		(TableResultSet)cursorSource;
    	tResultSet.setRowFromNext(current);
	}
	
	@Override
	public boolean skip(int offset)throws SQLException {
		TableResultSet tResultSet=
			(TableResultSet)cursorSource;
        // The table moves current by offset rows, and its boolean result is returned unchanged.
        return tResultSet.moveRelative(current,offset);
	}

	@Override
	public boolean moveToBookmark(byte[] bytes)throws SQLException {
		// moveToBookmark and seekKey share findKey with mode 1. A key is converted to bytes first.
		return findKey(bytes,1);
	}
	
	@Override
	public boolean seekKey(IndexKey key)throws SQLException {
		return findKey(key.toBytes(),1);
	}
	
	private boolean findKey(byte[] bytes,int is)throws SQLException{
    	TableResultSet tResultSet=
    		(TableResultSet)cursorSource;
    	return tResultSet.locateRow(bytes,current,is);
    }

	@Override
	protected int readRow(int[] columnIndexes,
		ResultSet r)throws SQLException {
    	TableResultSet tableResultSet=(TableResultSet)cursorSource;
        return tableResultSet.loadFromResultSet(columnIndexes,r);
	}
	
	@Override
	protected byte[] encodeRow(
		int[] columnIndex,Object[] objects,
		Object[] jdbcObjects)throws SQLException 
	{
		TableResultSet tResultSet=(TableResultSet)cursorSource;
		return tResultSet.encodeRow(columnIndex,objects,jdbcObjects);
	}

	@Override
	protected byte[] encodeBlock(byte[] dst,int[] columnIndex,
		Object[] objects,Object[] jdbcObjects,
		int[] types,boolean b)throws SQLException 
	{
		TableResultSet tResultSet=(TableResultSet)cursorSource;
		// The key-aware encoder receives current as well as dst.
		return tResultSet.encodeRowWithKey(
        	current,dst,columnIndex,objects,jdbcObjects,types,b);
	}
	@Override
	public boolean isDeleted()throws SQLException{
		// Deletion is judged from the value stored at current.firstRow, not from the key.
		Object value=current.values[current.firstRow];
		return BinaryCursor.isDeleted(value);
	}

	@Override
	protected boolean checkFlag(byte[] Block,boolean ordinal)
		throws SQLException {
		TableResultSet tResultSet=(TableResultSet)cursorSource;
		// The block is written through the table, and the table's result is returned.
		return tResultSet.writeRow(Block,ordinal);
	}
	@Override
	public Object getValue(
		com.valsalia.sql.common.ColumnDescriptor col,int jdbcType,String snMode)
		throws SQLException {
		TableResultSet tResultSet=(TableResultSet)cursorSource;
        return tResultSet.getColumnValue(current,(TableColumnInfo)col,jdbcType,snMode);
	}
	@Override
	public boolean moveToCurrent()throws SQLException {
		TableResultSet tResultSet=(TableResultSet)cursorSource;
        // Positions the table itself at the current key.
        return tResultSet.moveTo(currentKey());
	}
}
