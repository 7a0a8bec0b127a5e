/*
 * Scrollable result over a table reached through getStatement, which casts the DataSource2 table
 * to AbstractTable. Navigation keeps a ByteBlock window of fetched rows. firstRecord holds the
 * current row number (0 before the first row) and position holds its index inside the window. A
 * move that stays inside the window only shifts these two values; any other move goes to moveTo,
 * which loads a block from the table. Loading, updating, locking and cell decoding are all passed
 * to the table with this result's settings and context.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ScrollableResult extends DataSource2 {
	protected ScrollableResult(RecordList dbms, String sql, ColumnMeta update, int blobMode, FileOptions options){super(dbms,sql,update,blobMode,options);}	
	
	protected AbstractTable getStatement() throws SQLException{
		return (AbstractTable)getTable();
	}
	
	protected boolean isRowAvailable(int fetchIndex) throws SQLException {
		return fetchIndex >=0 && getStatement().isLocked(fetchIndex);
	}

    /**
     * <p>Lock a single cell for further update.</p>
     * @param newValue Entirely new value for this field.
     * @param fetchIndex Row # to update, started from 0.
     * @return True if updated successfully.
     */
	protected boolean setCell(Object newValue, int fetchIndex)throws SQLException{
		// fetchIndex is accepted up to and including countRows(false). Any SQLException from the
		// lock call becomes false instead of being thrown.
		if(fetchIndex < 0 || fetchIndex > countRows(false))
		return false;
		else try{
			getStatement().acquireLock(newValue, fetchIndex,false, settings.timeout);
			return true;
		}catch(SQLException e){
			return false;
		}
	}
	
	protected boolean removeValue(Object data,int fetchIndex) throws SQLException{
		return getStatement().unlockIndex(data, fetchIndex);
	}

	public void fillRows(Vector result) throws SQLException{
		// An empty result leaves the vector untouched.
		if(!isEmpty())
		getStatement().collectRows(result);
	    	
	}
	
	public ResultSet fetchResultSet() throws SQLException{
		Vector tmp=new Vector();
		fillRows(tmp);
		return getStatement().buildResultSet(tmp,resultContext);
	}

	protected int getRowCount(final ByteBlock h) throws SQLException
	{
		return ((CountedFetchBlock)h).firstRecord;
	}

	protected void resetState(final ByteBlock h)
	{
		((CountedFetchBlock)h).firstRecord=0;
		h.position=0;
		h.count=0;
	}

	protected void setEndState(final ByteBlock h) throws SQLException
	{
		((CountedFetchBlock)h).firstRecord=countRows(false)+1;
		h.position=0;
		h.count=0;
	}

	protected boolean moveRelative(final ByteBlock h,final int offset) throws SQLException
	{
		// Before stepping off the last row counted so far, countRows(true) is asked to count
		// further. Error code 721152 from that call is swallowed, so the step can still end past
		// the end.
		if(offset==1){
			int r=getRowCount(h);
			if(r+1==countRows(false)){ // moving out of last row
				try{
					countRows(true);
				}
				catch(SQLException e)
				{
					if(e.getErrorCode()==721152);
					else throw e;
				}
			}
		}

		// Worked example: firstRecord 5, position 2, count 4 and offset 1 give fi 6 and a window
		// start of 3. Since 6 lies in 3..6, position becomes 3 and firstRecord becomes 6 with no
		// fetch. A row outside the window goes to moveTo.
		final int fi=((CountedFetchBlock)h).firstRecord+offset;
		((CountedFetchBlock)h).firstRecord-=h.position;
		if(fi<((CountedFetchBlock)h).firstRecord+h.count && ((CountedFetchBlock)h).firstRecord<=fi){
			h.position=fi-((CountedFetchBlock)h).firstRecord;
			((CountedFetchBlock)h).firstRecord=fi;
			return true;
		}
		return moveTo(fi,h,h.rows);
	}

	protected boolean moveTo(int fi, final ByteBlock h, final int fetchSize) throws SQLException
	{
	    if(fi<1)
	    {
	    	resetState(h);
	    	return false;
	    }

	    // The && checks countRows(false) first; countRows(true) is computed only for a row beyond
	    // that count.
	    if(fi>countRows(false) && fi>countRows(true))
	    {
	    	setEndState(h);
	    	return false;
	    }

	    // locate block
	    return getStatement().loadRecords(getRecordList(), fi, h,fetchSize,settings.timeout);
	}

	protected int loadResultSet(int[] columnTypes, ResultSet rs) throws SQLException 
	{
		final AbstractTable table = getStatement();
		
		table.checkOpen();
		int rows = 0, columnCount = columnTypes.length;
		Object[] arData = new Object[columnCount];
		final boolean plainText=false;
		final java.util.Calendar cal = settings.calendar;
		Object obj;
		// Each source row fills the same reused arData array and is inserted right away. The count
		// returned is the number of rows read.
		while (rs.next()) {			
			///< start transfer data
			for(int i = 0; i < columnCount; ++i) {
				obj = rs.getObject(i + 1);
				if(obj instanceof java.util.Date && cal != null) {
					// java.sql.Date and java.sql.Time are tested first because both extend
					// java.util.Date. Every other Date value goes through convertTimestamp.
					if(obj instanceof java.sql.Date)
						obj = com.valsalia.global.DateFormats.convertDate((java.sql.Date)obj, cal, plainText);
					else if(obj instanceof java.sql.Time)
						obj = com.valsalia.global.DateFormats.convertTime((java.sql.Time)obj, cal, plainText);
					else
						obj = com.valsalia.global.DateFormats.convertTimestamp((java.util.Date)obj, cal, plainText);
				}
				arData[i]=obj;
			}
			table.insertRecords(this,columnTypes,arData, null, settings, resultContext);
			++rows;
		}
		return rows;

	}

	protected int updateRows(
		int[] updateColumns, 
		Object[] updateValues, 
		Object[] oldValues
		) throws SQLException 
	{
		// insert
		return getStatement().insertRecords(this,updateColumns,updateValues, oldValues, settings, resultContext);
	}

	protected boolean updateRow( 
		final ByteBlock h,
		final int indexOfRowToSet,
		int[] updateColumns, 
		Object[] updateValues, 
		Object[] oldValues,
		int[] columnKeymap,
		boolean strict
	)throws SQLException
	{
		return  getStatement().searchIndex(this, indexOfRowToSet, h, updateColumns, updateValues,
			oldValues, columnKeymap, strict, settings, resultContext);
	}

	protected boolean setRowFlag( final int fetchIndex, final boolean onoff) throws SQLException
	{
		return getStatement().seekRecord(this, fetchIndex, onoff, settings, resultContext);
	}

	protected Object getCellValue(final ByteBlock row,final IndexedRecord column,final int type,final String formathint)throws SQLException{
		///< check rows available
		if(getRowCount(row)==0) return null;
		
		try{
			// When bit 1 of type is set, the column is VARCHAR or CHAR (java.sql.Types 12 and 1)
			// and lobMode is 2, the value is decoded fresh on each call and never cached.
			if((type&1)!=0 && (column.getType() == 12 || column.getType() == 1) && settings.lobMode==2)
				return getStatement().decodeValue(row.data, row.position * row.capacity, column, type, formathint);

			// Otherwise decoded values are cached per window row and file index, with the flag
			// marking a filled slot. Repeated reads of the same cell reuse the stored value.
			if(!row.flags[row.position][column.fileIndex]){
				row.values[row.position][column.fileIndex]=getStatement().decodeValue(row.data,row.position*row.capacity,column, type, formathint);
				row.flags[row.position][column.fileIndex]=true;
			}
			return row.values[row.position][column.fileIndex];	
		}catch(NullPointerException e){
			throw SQLState.SQLException("You are trying to access a closed table.", 393216);			
		}
	}

    protected void releaseBlock(DataGrid filter) {
		try {
			// A failure to return the row buffer is ignored, so releasing never throws.
			getStatement().returnRowBuffer(filter);
		} catch (SQLException ignored) {
		}
    }
}
