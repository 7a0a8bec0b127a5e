/*
 * A row cursor over the ResultSet returned by openResultSet, tracking its own position. Position
 * is -1 before the first row and equals the row count after the last row. Seeks by key or by
 * filter record number move relative to the current row and rewind first when the target lies
 * behind. Columns are built from ColumnInfo objects. A name-to-index map is built lazily on lookup
 * and discarded whenever the columns change.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ObjectIntHashMap;
import com.valsalia.filter.FilterCondition;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.storage.StorageConfig;

import java.sql.ResultSet;
import java.sql.SQLException;

abstract class RowCursor extends BaseStatement {

     /**
      * Built on first use by findColumn and reset to null by addColumn and setColumns, so it never
      * maps stale columns.
      */
     private transient ObjectIntHashMap columnIndex = null;
     private ColumnValue[] columns;
     
     /**
      * -1 means before the first row. 0 is the first row, and getRowCount() means after the last
      * row.
      */
     private transient long position = -1;

     protected abstract ResultSet openResultSet() throws SQLException;




    protected RowCursor(String query, StorageConfig config) {
        super(query, config);
         // Registers "RECNO()" and "_rowid_" in the trailer with negative indexes, -2 and -1.
         setTrailer(new IndexHandlers());
        getTrailer().putIndex("RECNO()", -2);
        getTrailer().putIndex("_rowid_", -1);

    }

    /**
     * 释放一个索引
     */
    @Override
    protected void releaseIndex(int offset) throws SQLException{
        // offset is not consulted. The temporary header index is released and the trailer dropped.
        if(getHeader()!=null)
        {
    		getHeader().release();
    		setHeader((TempIndexBuilder)null);
        }
        setTrailer((IndexHandlers)null);
    }

    protected void addColumn(ColumnInfo column) {
    	// The new column's ordinal is the current column count, so a third column gets ordinal 2.
    	ColumnValue cell = new ColumnValue(this,this,columns == null ? 0 : columns.length,column.getText(),column,column.getOriginalName());
        cell.setColumnName(column.getColumnName());
         if(columns == null)
        	 columns  = new ColumnValue[]{cell};
         else
        	 columns = (ColumnValue[])ArrayUtil.append(columns, cell);
        columnIndex = null;
    }

    /**
     * 如果是重命名查询则设置每个栏所对应的表栏
     */
    protected void setColumns(Object[] lis, boolean reNamed,String owner){
        columnIndex = null;
        this.columns = new ColumnValue[lis.length];
        for(int i=0;i<this.columns.length;i++){
        	ColumnInfo info;
        	String label =null;
     	ColumnInfo column = ColumnValue.toColumn(lis[i], owner);        	
             info = column;
            // For a renamed query the column name becomes the label. Otherwise, or when that name
            // is null, the column text is used.
            if(reNamed) label = column.getColumnName();
           
            if(label==null) label =info.getText();
            this.columns[i] = new ColumnValue(this,this, i, label,info,info.getOriginalName());
            this.columns[i].setColumnName(column.getColumnName());
        }
    }



    /**
     * 整列名返回列
     * @throws SQLException 
     */
    @Override
    protected ColumnValue findColumn(ColumnRef columnName) throws SQLException {
        if(columns == null) return null;
        if(columnIndex == null){
            columnIndex = ColumnValue.buildLookup(columns);
        }
        int i = columnIndex.get(columnName);
        ColumnValue ret = null;
        // An unknown name resolves only when it is "_rowid_", to the row-id column. Any other
        // unknown name gives null.
        if(i<0){
             if(columnName.equalsName("_rowid_"))
            	    ret = getRowIdColumn();
        }else
        	ret = columnAt(i);
        
        return ret;
    }

    @Override
    protected ColumnValue getColumn(int columnIndex,Column header) {
    	return columns[columnIndex];
    }

    @Override
    protected int getColumnCount() {
    	return columns.length;
    }

    /**
     * 获取行数
     * 释释：在未限制查询条件的情况下推算可能返回的行数,在非面向行的数据处理中可能返回一个值并不完是准确值的数
     */
    @Override
    public long getRowCount() {
    	try {
			return getRowCount(false);
		} catch (SQLException e) {
			// The estimate hides failures by returning 0 rows.
			return 0;
		}
    }
    
    /**
     * 获取行数
     * 释释：exact 为 true 时获取准确的可能返回的行数
     * @throws SQLException 
     */
    @Override
    public long getRowCount(boolean exact) throws SQLException {
    	ResultSet ret = openResultSet();
    	// With no result set, a fixed count of 10000000 is reported instead of a real count.
    	if(ret == null)
    		return 10000000;
		return ((BaseResultSet)ret).fetchRows(exact);
    }

    /**
     * 回到第一行之前
     * @throws SQLException 
     */
    @Override
    public void rewind() throws SQLException {
        // The result set is rewound only when the cursor has moved. Errors are passed on, and
        // position is reset only when the rewind succeeds.
        if(position >=0 ){
        	try
        	{
        		openResultSet().beforeFirst();
        	}catch(SQLException ex)
			{
				throw ex;
			
			}
        }
        position = -1;
    }

    @Override
    public void moveAfterLast() throws SQLException {
        // Errors from afterLast are swallowed, and position is set to the row count either way.
        if(position < getRowCount()){
        	try
        	{
        		openResultSet().afterLast();
        	}
        	catch(SQLException ex)
    		{
    		
    		}
        }
        position = getRowCount();
    }

    @Override
    public long getNextValue() throws SQLException {
        // This is the 1-based number of the current row: 0 before the first row and 1 on the first
        // row.
        return this.position + 1;
    }

	@Override
	public boolean seekByKey(Object key) throws SQLException {
		// The key is read as a 1-based record number.
		long pos = ValueUtil.toLongValue(key);
		return seekTo(pos);

	}

	@Override
	public boolean acceptsFilter(FilterCondition key) throws SQLException {
		long pos = key.getRecordNumber();
		
		return seekTo(pos);
	}	

	private boolean seekTo(long posv) throws SQLException {
		// Example: on record 5 (position 4) seeking record 2, the cursor rewinds to position -1
		// and then moves by 2 to position 1, which is record 2. A forward target moves directly
		// without rewinding.
		if (posv <getNextValue()) 
		{
			rewind();
		}
		
		return moveRelative(posv-getNextValue());	
	}

	@Override
	public boolean moveRelative(long idxOffset) throws SQLException {
        // When one step would land on the last row of the estimate, getRowCount(true) is called
        // and its value discarded before the range check below reads getRowCount() again.
        if(idxOffset == 1 && getNextValue()+1 == getRowCount())
        	getRowCount(true);
        long next = this.position + idxOffset;
		// Only an in-range target moves the result set by the same offset, narrowed to int.
		// Otherwise the cursor parks before the first row or after the last and returns false.
		if (next>=0 && next <getRowCount()) 
		{
			this.position = next;
			return openResultSet().relative((int)idxOffset);	
		}
		else 
		    if (next<0)
			   rewind();
			else
			   moveAfterLast();
		return false;
	}

    @Override
    public Object fetch(ColumnValue column, int fieldIndex,String value) throws SQLException {
    	// Gives null before the first row. The column's 0-based ordinal is shifted by one because
    	// JDBC columns start at 1.
    	if(this.position < 0) return null;
        return  openResultSet().getObject(column.getOrdinal()+1);
    }   
}
