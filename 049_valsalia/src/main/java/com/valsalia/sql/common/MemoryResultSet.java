/*
 * Serves query results from an in-memory ObjectList whose entries are Object[] rows, one cell per
 * column. position starts at -1, before the first row. moveRelative shifts it and loads
 * currentRow, or parks the cursor before the first row or after the last when it runs off either
 * end. Column lookup uses columnMap, which is rebuilt from the ColumnDef array whenever the
 * columns are set. Custom serialization writes the type, the SQL text, the columns and then every
 * cell row by row, and readObject reads them back in the same order. close drops the rows and
 * metadata, and moveRelative calls checkOpen before it touches them.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MemoryResultSet extends AbstractResultSet 
{
	private static final long SERIAL_VERSION = 2L;
	
	private ObjectList rows = null;
	private String sqlText = null;
	
	public void setStatement(Statement stmt){
		this.statement = stmt;
	}
	
	/**
	 * The deleted flag makes no difference; every row in the list is counted.
	 */
	public int getRowCount(boolean deleted) throws SQLException {
		return rows.size();
	}
	public int getFetchSize() throws SQLException
	{ 
		return rows.size();
	}
	
	public String getSqlText(){
		return sqlText;
	}
	
	public MemoryResultSet(ColumnDef columns[],ObjectList gv,String sqlText)
	{  
		this.columns = columns;
		columnDefs = columns;
		this.rows = gv;
		this.sqlText = sqlText;
		this.position = -1;
		columnMap = ColumnDef.buildIndex(columns);
	}
	
	/**
	 * The copy shares the same rows list, column array and index map, and starts at its own
	 * position of -1.
	 */
	public Object clone() { 
		MemoryResultSet mr = new MemoryResultSet(this.columns,this.rows,this.sqlText);
		mr.columnMap = this.columnMap;
		return mr; 
	}
	
	public void close() throws SQLException
	{
		closed = true; 
		columnDefs = null;
		rows = null;
		columns = null;
		columnMap = null;
		warnings = null;
	}
	
	protected void resetPosition() throws SQLException { 
		position = -1;
		currentRow = null;
	}
	
	protected void setPositionAfterLast() throws SQLException {
		// size() is one past the last index, for example 3 for a three-row list.
		position = rows.size();
		currentRow = null;
	}
	
	private void writeObject(java.io.ObjectOutputStream s) throws IOException
	{
		try{
			// A scroll-sensitive type is stored as scroll-insensitive; every other type is stored
			// as it is.
			switch(getType()){
			case ResultSet.TYPE_SCROLL_SENSITIVE:{
				s.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
				break;
				}
			default: s.writeInt(getType());
			}
			s.writeObject(getSqlText()); 
			
			final int len = columns.length;
	        s.writeInt(len);
	        for(int i = 0; i < len; i++) { 
	            s.writeObject(columns[i]);
	        }
	        final int rowCount = rows.size();
	        s.writeInt(rowCount);
	        for (int i = 0; i < rowCount; i++) {
	        	// Each row must be an Object[] with at least len cells; only the first len cells
	        	// are written.
	        	final Object[] currentRow = (Object[])rows.get(i);
	            for(int j = 0; j < len; j++) {
	                s.writeObject(currentRow[j]);
	            }
	        }
		}catch(java.sql.SQLException aex){
			throw new IOException(aex.getMessage());
		}
	}
	
	private void readObject(java.io.ObjectInputStream s) 
	throws IOException ,ClassNotFoundException
	{  
		int i = s.readInt();
		// The stored type is read to keep the stream in step and is then replaced, so a
		// deserialized set is always scroll-insensitive.
		setType(i);
		setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		this.sqlText = (String)s.readObject();
		final int len = s.readInt();
        columnDefs = columns = new ColumnDef[len]; 
        for(int i1 = 0; i1 < len; i1++) {
            columns[i1] = (ColumnDef) s.readObject();
        }
        final int rowCount = s.readInt(); 
        rows = new ObjectList(rowCount);
        for(int j = 0; j < rowCount; j++) {
        	Object row[] = new Object[len];
            for(i = 0; i < len; i++) {
                row[i] = s.readObject();
            }
            rows.add((Object)row); 
        } 
        fetchSize = 1000;
        this.position = -1;
        columnMap = ColumnDef.buildIndex(columns);
	}

	/**
	 * The parameter shadows the field, which is why the list is reached through this.rows. With
	 * three rows at position 0, moveRelative(5) gives 5, which is past the end, so the cursor
	 * moves after the last row (position 3) and returns false. moveRelative(-2) from 0 gives -2
	 * and resets the position to -1.
	 */
	protected synchronized boolean moveRelative(int rows) throws
	SQLException {  
		checkOpen();
		position += rows;
		if (position < 0 || position >= this.rows.size()) {
			if (position < 0)
				resetPosition();
			else
				setPositionAfterLast();
			return false;
		}
		currentRow = (Object[]) this.rows.get(position);
		return true;
	}	
}
