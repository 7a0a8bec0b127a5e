/*
 * Walks the records of a TextFileTable as a cursor with 1-based row numbers: rowIndex 0 means
 * before the first row, and the record count plus one means after the last. Every move goes
 * through moveTo, which turns out-of-range targets into those two positions. Column records are
 * opened lazily through the table and cached per index. getValue reads the cell at the current
 * rowIndex for the record's column. closeCursor detaches the table and releases its lock once,
 * under the cursorId given at construction.
 */
package com.valsalia.sql.xml;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.CharUtil;
import com.valsalia.global.ValueConverter;
import com.valsalia.rowset.RowPosition;
import com.valsalia.sql.AbstractQuery;
import com.valsalia.sql.BaseRecord;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

class FileResultSet extends AbstractQuery
{
	protected FileResultSet(ColumnMeta table,TextFileTable ftb,int cursorId
							,FileOptions options) throws SQLException
	{
		super(table.getTable(),options);
		setAlias(table.getAlias());
		// table must be set before the next lines run, because getColumnCount reads the column
		// count through it.
		this.table = ftb;
		this.cursorId = cursorId;
		// The encoding is passed when column records are opened, and findColumn uses it to
		// re-encode names.
		this.prefix = options.encoding;
		columns = new XmlCursor[getColumnCount()];
	}
	
	private BaseRecord[] columns = null;
	/**
	 * Opens each column record on first use and caches it. A bad index returns null; a failed open
	 * is thrown and not cached, so the next call retries.
	 */
	protected BaseRecord getColumnInfo(int idx)
	{		  
		try{
			if(columns[idx] == null)
				columns[idx] = this.table.openRecordSet(this, idx, prefix);			
			return columns[idx];
		}
		catch(ArrayIndexOutOfBoundsException e){}
		catch(SQLException e){
			throw new IllegalStateException(e.getMessage(), e);
		}
		return null;
	}  
	
	/**
	 * Tries the plain name, then _rowid_, then the name re-encoded into the table's charset: from its
	 * default bytes (only when a charset is set), then from the charset unless the table's equals it.
	 */
	protected BaseRecord findColumn(String colName) throws SQLException
	{
		int idx = this.table.findColumn(colName);
		if(idx<0){
			if(colName.equalsIgnoreCase("_rowid_")){
				// Reached only when no real column has this name, so a table column called _rowid_
				// takes precedence.
				return createAccessor();
			}

			if(prefix != null)
				idx = this.table.findColumn(
						ValueConverter.decodeBytes(
								ValueConverter.toBytes(colName, null),table.charsetName));
			if(idx<0 && !ValueConverter.valuesEqual((Object)table.charsetName, (Object)prefix))
				idx = this.table.findColumn(
						ValueConverter.decodeBytes(
								ValueConverter.toBytes(colName, prefix),table.charsetName));
		}
		if(idx>=0)
	    	return getColumnInfo(idx);
	    return null;
	}  
	  
	protected int getColumnCount() throws SQLException
	{
		return this.table.tableInfo.columnCount;
	}
	  
	public int getRowCount()
	{
		return this.table.getRecordCount(true);
	}  
	  
	public int fetch(boolean all) throws SQLException
	{
		return getRowCount();
	}	
	public void moveAfterLast() throws SQLException
	{
		// With 10 rows this sets 11, one past the last 1-based row.
		rowIndex = getRowCount() + 1;
	}
	
	public void moveBeforeFirst() throws SQLException
	{
		rowIndex = 0;
	} 
	 
	public byte[] currentKey() throws SQLException
	{
		// The key is the row number as bytes; seekTo turns such a key back with bytesToInt and
		// moves there.
		return CharUtil.intToBytes(getRowNumber());
	}
	
	private int rowIndex = 0;
	public int getRowNumber() throws SQLException
	{
		return rowIndex;
	}
	
	public boolean seekTo(byte[] index) throws SQLException
	{
		return moveTo(CharUtil.bytesToInt(index));
	}
	
	public boolean matches(RowPosition rp) throws SQLException
	{
		return moveTo(rp.getCurrentRecordNumber());
	}
	
	public boolean moveRelative(int offset) throws SQLException
	{
		return moveTo(rowIndex + offset);
	}
	
	protected boolean moveTo(int idx) throws SQLException
	{ 
		// For example, with 10 records, moveTo(0) goes before the first row, moveTo(5) lands on
		// row 5, and moveTo(11) goes after the last. The upper check needs idx to exceed both the
		// count with the false flag and the count with the true flag.
		if(idx < 1){
			moveBeforeFirst();
			return false;
		}else if(idx > this.table.getRecordCount(false) && idx > getRowCount()){
			moveAfterLast();
			return false;
		}
		rowIndex = idx;
		return true;
	}
	  
	public Object getValue(BaseRecord rd,int row,String columnName) throws SQLException
	{
		// The row argument is not used; the cell comes from rowIndex, and rd must be an XmlCursor.
		return this.table.getCell(
				rowIndex, ((XmlCursor)rd).tableName,columnName);
	}
	
	private TextFileTable table;
	private int cursorId;
	private String prefix; 
	
	protected void closeCursor(int flag) throws SQLException
	{
		TextFileTable ft = null;
		// The table is taken and cleared under the lock, so concurrent or repeated calls unlock it
		// only once; the unlock itself runs outside the lock.
		synchronized (this) {
			if(table!=null){
				ft = table;
				table = null;
			}
		}
		
		if(ft!=null){
			ft.unlock(cursorId, flag);
		}			
	}
}
