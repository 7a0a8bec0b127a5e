/*
 * Abstract table whose records are addressed by long row ids. Object keys and lock values from the
 * generic table API are turned into longs with ByteConverter.toLong and handed to abstract
 * long-based methods. The scanning methods walk a ResultRows with a MutableInt as cursor, calling
 * seek first and then advance, and collect row positions into a LongArrayList. The fetch size and
 * the row source are worked out on first use and then cached in fields.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.CloseableHandle;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.Column;
import com.valsalia.expression.Filter;

/**
 * <p>以长整型行号定位记录的表</p>
 */

public abstract class QueryExecutor extends AbstractTable {

	/**
	 * Cached result of getLastRecordNumber, where zero means not yet computed.
	 */
	protected int fetchSize = 0;

	protected abstract long locate(TableHandle context, long id0, long id)throws SQLException;
	
	/**
	 * <p>构建记录游标</p>
	 */
	@Override
	protected final CloseableHandle acquireLock(Object key, Object writeLock, boolean readonly, int num) throws SQLException{
		return openCursorById(key, ByteConverter.toLong(writeLock), readonly, num);
	}

	protected abstract CloseableHandle openCursorById(Object key, long writeLock, boolean readonly, int num) throws SQLException;

	@Override
	protected final boolean matchesFilter(TableHandle context, Object key, ColumnSet row, int count, ConnectionSettings settings) throws SQLException{

		try{
			// Clears the row buffer and stores the requested count in slot 0 before fillRows runs.
			row.setCurrentRow(0);
			row.setRowCount(0);
			row.setValue(0, count);
			fillRows(context, ByteConverter.toLong(key), row, count, settings);

			// When nothing was filled, slot 0 instead gets the id a new row would take, the row
			// count plus one, and the method returns false.
			if(row.getRowCount() == 0){
				row.setLongValue(0, nextId(settings.lockTimeout));
			}
			
			return row.getRowCount() > 0;
		}
		catch(NullPointerException e){
			throw SqlErrors.create("Maybe you are trying to access a closed table " + getStoreName(), 393216);
		}
	}

	protected abstract void fillRows(TableHandle context, long writeLock, ColumnSet row, int count, ConnectionSettings settings) throws SQLException;

	protected abstract long insertRows(CachingTableCursor cursor, long lastId, Object key, Object[] record, Object[] lock, int[] extras, boolean activity, ConnectionSettings settings, String info) throws SQLException;

	protected abstract boolean updateRow(CachingTableCursor cursor, long pointer, boolean activity, ConnectionSettings settings, String pos) throws SQLException;

	protected QueryExecutor(String name, String label, int lenType, int fieldType, int attr, int num)
		throws SQLException{
		
		super(name, label, lenType, fieldType, attr, num);
	}

	@Override
	protected final long keyToRowId(Object ref) throws SQLException{
		return resolveRowId(ByteConverter.toLong(ref));
	}

	protected abstract long resolveRowId(long rowId) throws SQLException;

	@Override
	protected long writeRecord(ColumnSet row) throws SQLException{
		return resolveRowId(row.getCurrentLong());
	}

	@Override
	protected ResultRows filterResult(ResultRows select, String context, ColumnSet lock, FilterCondition sql, ConnectionSettings settings, String name) throws SQLException{
		
		LongArrayList link = new LongArrayList(1000);
		MutableInt lastId = new MutableInt();

		select.seek(lastId);
		while(select.advance(lastId)){
			// Unlike collectMatches, rows for which isDeleted holds are left out.
			if(matchesFilter(null, select.read(lastId), lock, 1, settings) && !isDeleted(lock)){
				if(!AbstractTable.checkCondition(sql, settings, name)) continue;
				link.onValue(select.readPosition(lastId));
			}
		}

		return new ScanResult(context, link, select.source);
	}

	/**
	 *  <p>收集满足条件的记录ID</p>
	 */
	@Override
	public Object collectMatches(ColumnSet lock, ResultRows sql, Filter data, ConnectionSettings settings, String exp) throws SQLException{

		LongArrayList link = new LongArrayList(200);
		MutableInt lastId = new MutableInt();
		
		sql.seek(lastId);
		while(sql.advance(lastId)){
			if(matchesFilter(null, sql.read(lastId), lock, 1, settings)){
				if(!AbstractTable.checkCondition(data, settings, exp)) continue;
				link.onValue(sql.readPosition(lastId));
			}
		}
		
		// Returns the bare position list rather than a ScanResult as filterResult does, and
		// deleted rows are kept.
		return link;
	}

	protected abstract long updateBatch(CachingTableCursor cursor, long lastId, Column[] columns, Object[] record, ResultHolder select, ConnectionSettings settings, String exp) throws SQLException;

	protected final void postEvent(long rowId, Object key){
		
		if(hasListeners()){
			notifyListeners(new FilterEntry(rowId, key, null));
		}
	}
	
	@Override
	protected int getLastRecordNumber() throws SQLException{

		// This fast path skips the lock, and the block below checks again so the size is computed
		// only once.
		if(fetchSize != 0) return fetchSize;
		
		synchronized(this){

			if(fetchSize == 0){
				
				if(getDataType() < 0){
					fetchSize = 30;
					return fetchSize;
				}

				// Example with a data type of 20: the first loop stops at 25, since 26 times 20 is
				// 520. Then 25 times 20 is 500, whose remainder by 512 is at least 384, so 25 is
				// kept.
				int i = 8;
				while((i + 1) * getDataType() < 512){
					i++;
				}

				// Grows the count until the product's remainder by 512 reaches 384 or the count
				// reaches 50. The loop is skipped when the data type's remainder by 512 is 8 or
				// less.
				while(getDataType() % 512 > 8){
					if(i * getDataType() % 512 >= 384) break;
					if(i >= 50) break;
					i++;
				}
				
				this.fetchSize = i;
			}

		}
		
		return fetchSize;
	}

	@Override
	protected ResultRows createRowSet(TableHandle table, FilterCondition v, Object ref, String alias, ConnectionSettings settings) throws SQLException{
		
		ResultRows select = super.createRowSet(table, v, ref, alias, settings);
		if(select.getRowCount() > 0){
			LongArrayList rows = new LongArrayList(select.getRowCount());
			MutableInt lastId = new MutableInt();
			select.seek(lastId);
			while(select.advance(lastId)){
				// Each scanned position is mapped through locate with the default limit, and the
				// mapped ids replace the result. An empty result is returned as it is.
				rows.onValue(locate(table, defaultLimit(), select.readPosition(lastId)));
			}

			select = new ScanResult(alias, rows, v.marker);
		}
		
		return select;
	}
	
	/**
	 * Zero is the value isNoLimit treats as no limit, and subclasses may override both methods.
	 */
	protected long defaultLimit(){
		return 0;
	}
	
	protected boolean isNoLimit(long limit){
		return limit == 0;
	}

	@Override
	protected final RowSource getIoLock(){
		// Created on first call. updateRecordValue relies on this final method returning a
		// RowSourceImpl.
		if(rowSource == null){
			rowSource = new RowSourceImpl(this);
		}

		return rowSource;
	}

	private RowSourceImpl rowSource = null;

	@Override
	protected final void updateRecordValue(long rowPtr, Object data){
		((RowSourceImpl)getIoLock()).putRecordValue(rowPtr, data);
	}
	
	/**
	 * Uses the non-growing row count, so with 10 rows the next id is 11.
	 */
	protected long nextId(int limit) throws SQLException{
		return getRowCount(false, limit) + 1;
	}
	
	public long lookupId(CachingTableCursor table, boolean growing, int limit) throws SQLException{
		return getRowCount(growing, limit);
	}

	@Override
	protected void bulkInsert(RowWriter select, ArchiveNode file, CachedTable table, int max, ConnectionSettings settings) throws SQLException{
		CursorOps.execute(getIoLock(), this, file.toString(), select, table, table.getColumns(), table.getPageSize(), settings);
	}

}
