/*
 * Gives a statement cursor row access to the BaseTable behind getTable(). A position lives in a
 * ByteBlock cast to PositionedRecord: rowNumber is the absolute row, offset is that row's index
 * inside the loaded block, and count is the number of rows loaded. Rows run from 1 to
 * getLockCount(), with 0 before the first and getLockCount()+1 after the last. Moves within the
 * loaded block only adjust these fields; other moves go through the table's fetchRecord. Writes
 * copy the table header into a buffer, set each listed field with writeRecord, and then pass the
 * buffer to the table.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class TableCursor extends AbstractStatement {

	protected TableCursor(TransactionManager c,String schema,
			com.valsalia.sql.common.QualifiedName tableName,
			int rsType,com.valsalia.global.ConnectionConfig cfg)
	{
		super(c,schema, tableName,rsType,cfg);
	}
	
	protected BaseTable getTableHandle() throws SQLException{
		return (BaseTable)getTable();
	}

	/**
	 * Negative rows return false without touching the table.
	 */
	protected boolean moveToRow(int row) throws SQLException{
		if(row<0)return false;
		BaseTable t=getTableHandle();
		return t.isLocked(row);
	}
	
	/**
	 * Valid indexes run from 1 to getLockCount(). Any SQLException from lockRecordAt becomes false
	 * instead of propagating.
	 */
	protected boolean setColumnValue(Object inst,int schemaIndex) throws SQLException{
		if (schemaIndex<1||schemaIndex>getLockCount())return false;
		try{
			getTableHandle().lockRecordAt(inst,schemaIndex,false,nullMode);
			return true;
		}catch(SQLException e){return false;}
	}
	
	protected boolean updateColumnValue(Object inst,int schemaIndex) throws SQLException{
		BaseTable t=getTableHandle();
		return t.releaseRecord(inst,schemaIndex);
	}
	
	/**
	 * A read-only cursor leaves result unfilled, so getResult then builds its result set from an
	 * empty vector.
	 */
	public void setValues(java.util.Vector result) throws SQLException{
		if(!isReadOnly())getTableHandle().collectRows(result);
	} 
	
	public ResultSet getResult() throws SQLException{
		java.util.Vector result=new java.util.Vector();
		setValues(result);
        return ((BaseTable)getTable()).buildResultSet(result,schemaName);
	}
	
	//////////////////////////////
	// Positioned Record Access //
	//////////////////////////////
	
	protected int getCurrentRow(ByteBlock buf) throws SQLException{
		return ((PositionedRecord)buf).rowNumber;
	}
	
	/**
	 * Places the cursor before the first row with an empty block.
	 */
	protected void resetRow(ByteBlock buf)
	{
		((PositionedRecord)buf).rowNumber=0;
		buf.offset=buf.count=0;
	}
	
	protected void moveAfterLast(ByteBlock buf) throws SQLException{
		((PositionedRecord)buf).rowNumber=getLockCount()+1;
		buf.offset=buf.count=0;
	}
	
	protected boolean moveRelative(ByteBlock buf,int amount)throws SQLException {
        // stepping onto the last row
        if(amount==1 && getCurrentRow(buf) +1==getLockCount())
        	fetchRows(true);
		int newRow=((PositionedRecord)buf).rowNumber+amount;
        ((PositionedRecord)buf).rowNumber-=buf.offset; // first row of the current block
		// With rowNumber 12, offset 2 and count 5, the block covers rows 10 to 14. An amount of 1
		// gives row 13 and just sets offset 3. An amount of 3 gives row 15, outside the block, so
		// moveToRowPosition loads it.
		if ( ((PositionedRecord)buf).rowNumber<=newRow && newRow<((PositionedRecord)buf).rowNumber + buf.count) { // target row is in the current block
    		buf.offset=newRow-((PositionedRecord)buf).rowNumber;
            ((PositionedRecord)buf).rowNumber=newRow;
    		return true;
    	} else  // another block has to be loaded
    		return moveToRowPosition(newRow,buf,buf.patternPos);
	}
	
	/**
	 * An out-of-range row parks the cursor before the first or after the last row and returns
	 * false; otherwise the table fills blk.
	 */
	protected boolean moveToRowPosition(int row,ByteBlock blk, int patternPos)throws SQLException	{
		if (row<1){resetRow(blk);return false;}
		if (row>getLockCount()){moveAfterLast(blk);return false;}
		BaseTable t=getTableHandle();
		return t.fetchRecord(owner,row,blk,patternPos,nullMode);
	}
	
	/**
	 * The header is copied once, before the loop. For each result-set row, column i+1 goes into
	 * field fieldIds[i], and the buffer is passed to updateRecord. Returns the number of rows
	 * handled, which is 0 for an empty result set.
	 */
	protected int loadRows(byte[] buf,int[] fieldIds,ResultSet re)throws SQLException{
		BaseTable table=getTableHandle();
		table.checkOpen();
		System.arraycopy(table.getHeader(),0,buf,0,table.getHeader().length);
		int rowcount=0;
		while(re.next()){
			for (int i=0;i<fieldIds.length;i++){
				Object k=re.getObject(i+1);
				table.writeRecord(buf,fieldIds[i],k,nullMode,schemaName);
			}
        	table.updateRecord(this,buf,nullMode,schemaName,null);
            ++rowcount;
        }
		return rowcount;
	}
	
	/**
	 * keys[i] fills field fieldIds[i], so keys needs at least as many entries as fieldIds; the
	 * result is whatever readRecordBytes returns.
	 */
	protected byte[] buildRow(byte[] buf,int[] fieldIds,Object[] keys)throws SQLException{
		BaseTable table=getTableHandle();
		table.checkOpen();
		System.arraycopy(table.getHeader(),0,buf,0,table.getHeader().length);
		for (int i=0;i<fieldIds.length;i++)
			table.writeRecord(buf,fieldIds[i],keys[i],nullMode,schemaName);
		return table.readRecordBytes(this,buf,nullMode,schemaName);
	}
	
	/**
	 * Prepares the buffer the same way as buildRow, but hands the row to updateRecord together
	 * with prevRow.
	 */
	protected void updateRow(byte[] buf,int[] fieldIds,Object[] keys,Object[] prevRow)throws SQLException{
		BaseTable table=getTableHandle();
		table.checkOpen();
		System.arraycopy(table.getHeader(),0,buf,0,table.getHeader().length);
		for (int i=0;i<fieldIds.length;i++)
			table.writeRecord(buf,fieldIds[i],keys[i],nullMode,schemaName);
		table.updateRecord(this,buf,nullMode,schemaName,prevRow);
	}
	
	protected boolean queryRows(ByteBlock blk,int fetchDirection, int[] cursorIds, Object[] inValues,Object[] outValues,int[] exactMatch,boolean or,int weakCompareFlags)throws SQLException{
		BaseTable table=getTableHandle();
		return table.queryRecords(this,fetchDirection,blk,cursorIds,inValues,outValues,exactMatch,or,weakCompareFlags,nullMode,schemaName);
	}
	
    protected boolean seekRow(int fetchDirection ,boolean forward) throws SQLException{
    	BaseTable table=getTableHandle();
    	return table.lockRecords(this,fetchDirection,forward,nullMode,schemaName);
    }
	
	/**
	 * Returns null on row 0. When the lowest bit of u8NullMode is set and pi.size() is VARCHAR or
	 * CHAR, the value is decoded fresh on every call. Otherwise values are decoded once per block
	 * row and cursorId and kept in values and loaded. A row's bytes start at offset*rowLength, for
	 * example byte 120 for offset 3 with rowLength 40.
	 */
	protected Object getFieldValue(ByteBlock buf,ExtendedCommand pi,int u8NullMode,String charHint)throws SQLException{
		if(getCurrentRow(buf)==0)return null;
		try{
			if ((u8NullMode&1)!=0 && (pi.size()==Types.VARCHAR || pi.size()==Types.CHAR))
				return ((BaseTable)getTable()).decodeValue(buf.data,buf.offset*buf.rowLength,pi,u8NullMode,charHint);
			if(!buf.loaded[buf.offset][pi.cursorId]){
				buf.values[buf.offset][pi.cursorId]=((BaseTable)getTable()).decodeValue(buf.data,buf.offset*buf.rowLength,pi,u8NullMode,charHint);
				buf.loaded[buf.offset][pi.cursorId]=true;
			}
			return buf.values[buf.offset][pi.cursorId];
		}catch(NullPointerException e){
			throw SQLState.SQLException("Maybe you are trying to access a closed table.",393216);
		}
	}

}
