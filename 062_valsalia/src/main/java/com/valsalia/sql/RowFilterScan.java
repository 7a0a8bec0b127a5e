/*
 * Pages through a table's rows while laying pending changes from a PendingChanges filter over
 * them. When a filter is set and not empty, batches drop removed or changed keys, add pending
 * inserts that meet the condition and substitute changed values, and the row count comes from the
 * filter; otherwise each call goes to the superclass. Refreshing or reloading detaches the filter
 * and registers the scan with its session again.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class RowFilterScan extends PagedRecordSet{

	private PendingChanges rowFilter;

	public RowFilterScan(TableHandle conn_handle,String otherParams,com.valsalia.sql.common.ObjectName table,int cap,com.valsalia.concurrent.ConnectionInfo connectionInfo){
		super(conn_handle,otherParams,table,cap,connectionInfo);
	}

	/**
	 * The table must be an ExcelSession, or the cast fails; the scan listens to it from then on.
	 */
	public void setCursor(AbstractTable2 table){
		super.setCursor(table);
		((ExcelSession)table).addListener(this);
	}

	protected void setRowFilter(PendingChanges iRowFilter){
		this.rowFilter=iRowFilter;
	}

	public int getLength(boolean force) throws SQLException{
		return rowFilter==null ? super.getLength(force) : rowFilter.getRowCount();
	}

	protected boolean isExhausted(){
		return super.isExhausted() &&
				(rowFilter==null||rowFilter.isEmpty());
	}

	/**
	 * Keys that are removed or changed are left out of the new batch. Each pending insert with a
	 * non-null value is loaded into the buffer and tested against the condition, and matching keys
	 * are appended. The batch is replaced only when something was dropped or added, so a batch
	 * with no changes passes on as it came.
	 */
	protected ColumnValue filterBatch(ColumnValue new_value,CursorBuffer buffer,ColumnDef def,int offset,String user) throws SQLException{
		if(rowFilter!=null && !rowFilter.isEmpty()){
			com.valsalia.core.ByteArrayVector bv=new com.valsalia.core.ByteArrayVector(new_value.getSize());
			boolean stop=true;
			new_value.rewind();
			while(new_value.hasNext()){
				byte[] k=new_value.getBytes();
				if(rowFilter.isRemoved(k)){
					stop=false;
				}else if(((FilterRecord)rowFilter.changes.get(k))!=null){
					stop=false;
				}else{
					bv.add(k);
				}
			}
			// pending records that satisfy the condition join the result
			for(int i=0;i<rowFilter.inserts.size();i++){
				FilterRecord ir=(FilterRecord)rowFilter.inserts.get(i);
				if(!ExcelSession.isNull(ir.value)){
					loadRecord(buffer,ir);
					if(com.valsalia.aggregate.Converter.isTrue(def,32,user)){
						stop=false;
						bv.add(ir.key);
					}
				}
			}
			if(stop==false){
				new_value=new LobColumn(new_value.name,bv,new_value.type);
			}
		}
		return super.filterBatch(new_value,buffer,def,offset,user);
	}

	/**
	 * First puts pending values over the buffer's rows, then moves the values of rows that weren't
	 * removed to the front and shrinks count. With rows A, B and C where B is removed, C's value
	 * moves to slot 1 and count goes from 3 to 2.
	 */
	protected void removeFilteredKeys(CursorBuffer buffer) throws SQLException{
		if(rowFilter==null||rowFilter.isEmpty()){
		}else{
			boolean[] trash=null;
			for(int i=0;i<buffer.count;i++){
				FilterRecord ir=(FilterRecord)rowFilter.changes.get(buffer.rows[i]);
				if(ir!=null){
					buffer.setValue(i,ir.value);
				}
				if(rowFilter.isRemoved(buffer.rows[i])){
					if(trash==null)
						trash=new boolean[buffer.count];
					trash[i]=true;
				}
			}
			if(trash!=null){
				int moveTo=0;
				for(int i=0;i<buffer.count;i++){
					if(trash[i]==false){
						if(moveTo!=i)
							buffer.setValue(moveTo,buffer.values[i]);
						moveTo++;
					}
				}
				buffer.count=moveTo;
			}
		}
		super.removeFilteredKeys(buffer);
	}

	/**
	 * A pending change replaces the stored value before the superclass sees it.
	 */
	public byte[] resolveValue(byte[] k,byte[] value) throws SQLException{
		FilterRecord ir=null;
		if(rowFilter!=null && rowFilter.isEmpty()==false &&
				(ir=(FilterRecord)rowFilter.changes.get(k))!=null){
			value=com.valsalia.global.ArrayUtil.toBytes(ir.value);
		}
		return super.resolveValue(k,value);
	}

	/**
	 * The listener is added again only when a filter was attached; a failure to reach the session
	 * is ignored.
	 */
	public void refreshData(){
		super.refreshData();
		if(rowFilter!=null){
			rowFilter.detach(this);
			rowFilter=null;
			try{
				getOwner().addListener(this);
			}catch(SQLException ev){
			}
		}
	}

	public void reloadData(){
		super.reloadData();
		if(rowFilter!=null){
			rowFilter.detach(this);
			rowFilter=null;
			try{
				getOwner().addListener(this);
			}catch(SQLException ev){
			}
		}
	}

	/** The table's session, which keeps the row filters of its scans. */
	protected ExcelSession getOwner() throws SQLException{
		return (ExcelSession)getCursor();
	}
}
