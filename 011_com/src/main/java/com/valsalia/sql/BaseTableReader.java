/*
 * Abstract table reader on top of DatabaseConnection: subclasses supply the block, row and record
 * I/O, and this class wraps those calls in buffer filling, filter matching, result-set loading and
 * a record cache. fillBuffer resets a RecordBuffer and then calls the subclass's fillRows.
 * collectMatching runs fillBuffer once per key of a RecordSet and keeps the keys whose row loads
 * and passes matchesFilter. readResultSet replaces a non-empty superclass result with a
 * ListRecordSet of blocks read at each position. The cache is built on the first getCache call and
 * reused by putCache and cacheRecord.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.ObjectArrayList;

import java.sql.SQLException;

public abstract class BaseTableReader extends DatabaseConnection {
	/**
	 * Null until the first getCache call creates it.
	 */
	private RecordCache cache = null;

	protected boolean isPagingEnabled() {
		return false;
	}

	protected abstract byte[] readBlock(BlockSource paramBlockSource, Object paramObject, long paramLong) throws SQLException;

	/**
	 * Offset and length are set to zero and the range to [0, paramInt) before fillRows runs, so
	 * the returned flag reflects only what this call loaded: true when the buffer length ends
	 * above zero. A NullPointerException raised anywhere inside is turned into the error with code
	 * 393216 that names the table.
	 */
	protected final boolean fillBuffer(BlockSource paramBlockSource, Object paramObject, RecordBuffer paramRecordBuffer, int paramInt, StoreConfig config) throws SQLException {
		try {
			paramRecordBuffer.setOffset(0);
			paramRecordBuffer.setLength(0);
			paramRecordBuffer.setRange(0, paramInt);
			fillRows(paramBlockSource, KeyUtil.toKey(paramObject), paramRecordBuffer, paramInt, config);
			return paramRecordBuffer.length() > 0;
		} catch (NullPointerException localNullPointerException) {
		}
		throw com.dorlafen.global.ErrorUtil.create("Maybe you are trying to access a closed table " + getTableName(), 393216);
	}

	protected abstract void fillRows(BlockSource paramBlockSource, Object paramObject, RecordBuffer paramRecordBuffer, int paramInt, StoreConfig config)
			throws SQLException;

	protected abstract byte[] readRecord(RecordOp paramRecordOp, byte[] paramArrayOfByte, Object paramObject, Object[] paramArrayOfObject1, Object[] paramArrayOfObject2,
			int[] paramArrayOfInt, boolean paramBoolean, StoreConfig config, String paramString) throws SQLException;

	protected abstract boolean updateRecord(RecordOp paramRecordOp, byte[] paramArrayOfByte, boolean paramBoolean, StoreConfig config, String paramString) throws SQLException;

	protected BaseTableReader(String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4) throws SQLException {
		super(paramString1, paramString2, paramInt1, paramInt2, paramInt3, paramInt4);
	}

	protected abstract boolean isModified(Object paramObject);

	protected abstract boolean isDeleted(Object paramObject);

	/**
	 * Always throws here, so only subclasses that override it support seeking.
	 */
	public boolean seekRow(long paramLong, StoreConfig config) throws SQLException {
		throw new UnsupportedOperationException("Inner erro: Not supported for " + "pararodx" + "." + "");
	}

	protected abstract byte[] getRawHeader();

	protected abstract byte[] getRawFooter();

	/**
	 * The size comes from sizeOf for the buffer's current record number.
	 */
	protected long getRecordSize(RecordBuffer paramRecordBuffer) throws SQLException {
		return sizeOf(paramRecordBuffer.recordNumber());
	}

	/**
	 * One ByteReader serves as the cursor of paramRecordSet for the whole loop. Each key is loaded
	 * with a null block source and a count of 1, and it is kept only when the load filled the
	 * buffer and the filter then matched. The result is an ObjectArrayList of keys, empty when
	 * nothing matches; 200 is only its starting capacity.
	 */
	public Object collectMatching(RecordBuffer paramRecordBuffer, RecordSet paramRecordSet, com.valsalia.b.RecordFilter paramRecordFilter,
			StoreConfig config, String paramString) throws SQLException {
		ObjectArrayList localObjectArrayList = new ObjectArrayList(200);
		ByteReader localByteReader = new ByteReader();
		for (paramRecordSet.reset(localByteReader); paramRecordSet.next(localByteReader);)
			if ((fillBuffer(null, paramRecordSet.currentKey(localByteReader), paramRecordBuffer, 1, config)) && (DatabaseConnection.matchesFilter(paramRecordFilter, config, paramString)))
				localObjectArrayList.add(paramRecordSet.currentKey(localByteReader));
		return localObjectArrayList;
	}

	protected abstract byte[] encodeParams(RecordOp paramRecordOp, com.dorlafen.sql.AbstractColumn[] paramArrayOfAbstractColumn, Object[] paramArrayOfObject,
			RecordLocator paramRecordLocator, StoreConfig config, String paramString) throws SQLException;

	protected RecordSet readResultSet(BlockSource paramBlockSource, QuerySpec paramQuerySpec, Object paramObject, String paramString,
			StoreConfig config) throws SQLException {
		RecordSet localRecordSet = super.readResultSet(paramBlockSource, paramQuerySpec, paramObject, paramString, config);
		// An empty result is returned as the superclass produced it.
		if (localRecordSet.count() > 0L) {
			ObjectArrayList localObjectArrayList = new ObjectArrayList((int) localRecordSet.count());
			ByteReader localByteReader = new ByteReader();
			for (localRecordSet.reset(localByteReader); localRecordSet.next(localByteReader);) {
				// Each position in the result is read through readBlock, with the raw header
				// passed as the key argument.
				byte[] arrayOfByte = readBlock(paramBlockSource, getRawHeader(), localRecordSet.currentPosition(localByteReader));
				localObjectArrayList.add(arrayOfByte);
			}
			// The replacement set keeps the same paramString and the query's flags.
			localRecordSet = new ListRecordSet(paramString, localObjectArrayList, paramQuerySpec.flags);
		}
		return localRecordSet;
	}

	protected CacheBase getCache() {
		if (cache == null)
			cache = new RecordCache(this);
		return cache;
	}

	/**
	 * The long position is wrapped with KeyUtil.keyOf before storing. The cast assumes getCache
	 * returns a RecordCache, which is what the default getCache builds.
	 */
	protected void putCache(long paramLong, Object paramObject) {
		((RecordCache) getCache()).put(KeyUtil.keyOf(paramLong), paramObject);
	}

	protected void cacheRecord(RecordRef record, com.dorlafen.concurrent.DataSource dataSource, QueryPlan plan, int index,
			StoreConfig config) throws SQLException {
		// The plan's offset and limit and the data source's string form go to
		// ConnectionFactory.loadRecords together with this reader's cache.
		ConnectionFactory.loadRecords(getCache(), this, dataSource.toString(), record, plan, plan.getOffset(), plan.getLimit(), config);
	}
}
