/*
 * Gives byte-keyed tables shared row loading, result filtering and cursor-buffer reuse, while
 * subclasses supply block reads, row filling and key building. fetchRow empties the target cursor
 * and lets fillRow load one row, so success is reported by a positive target.state. evaluateRows
 * and createResult build on that to filter a base result or rewrite it into a KeyIndex of block
 * references. A synchronized map of BytesResultTable buffers, keyed by short strings of size
 * characters, lets getCursor reuse buffers that releaseCursor hands back. recordStore is created
 * in loadEntries, so getFetcher and setCurrentKey rely on loadEntries having run first.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.EncodingMap;
import com.valsalia.sql.Column;
import com.valsalia.aggregate.Operators;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;

import java.sql.SQLException;

public abstract class AbstractCachedTable extends BaseTable {
	/**
	 * Pool of released cursor buffers keyed by strings whose characters encode sizes; every access
	 * synchronizes on the map itself.
	 */
	private EncodingMap cache = new EncodingMap();
	/**
	 * Stays null until loadEntries runs, so setCurrentKey before then throws NullPointerException.
	 */
	private BlobValue recordStore = null;

	@Override protected boolean isEnabled() {
		return false;
	}

	protected abstract byte[] readBlock(AbstractTableAccess st, byte[] firstRow, long rowNumber) throws SQLException;

	/**
	 * The cursor position, state and fields up to fieldIndex are cleared before fillRow runs, so a
	 * row that fails to load leaves state at 0 and the method returns false.
	 */
	@Override protected final boolean fetchRow(AbstractTableAccess st, Object rowNumberObject, ResultTable target,
			int fieldIndex, StorageConfig storageConfig) throws SQLException {
		try {
			target.currentRow = 0;
			target.state = 0;
			target.clearRange(0, fieldIndex);
			fillRow(st, ValueUtil.toByteArray(rowNumberObject), (BytesResultTable) target, fieldIndex, storageConfig);
			return target.state > 0;
		} catch (NullPointerException ex) {
			throw ErrorFactory.create(
					"Maybe you are trying to access a closed table " + describeState(), 393216);
		}
	}

	protected abstract int getFieldCount2();

	protected abstract void fillRow(AbstractTableAccess st, Object rowNumber, BytesResultTable target, int fieldCount2, StorageConfig storageConfig) throws SQLException;

	protected abstract byte[] buildRowBytes(QueryTable table, byte[] vector, Object currentValues, Object[] randomValues,
			Object[] averageValues, int[] fieldIndices, boolean hasEvents, StorageConfig storageConfig,
			String tableName) throws SQLException;

	protected abstract boolean checkRow(QueryTable table, byte[] currentRow, boolean skipped, StorageConfig storageConfig,
			String tableName) throws SQLException;

	protected AbstractCachedTable(String name, String cn, int slot, int ti, int maxFields, int maxValues) throws SQLException {
		super(name, cn, slot, ti, maxFields, maxValues);
	}

	protected abstract boolean isBeforeFirst(byte[] currentValues);

	protected abstract boolean isAfterLast(byte[] dv);

	protected abstract byte[] firstRowKey();

	protected abstract byte[] lastRowKey();

	@Override protected long readKey(ResultTable rt) throws SQLException {
		return ValueUtil.toLong(rt.currentBytes());
	}

	/**
	 * Walks every value of source and loads its row into rowTarget with fieldIndex 1 and no table
	 * access. The value is kept only when the row loads and Operators.matches accepts node, and
	 * the result is a list of those source values.
	 */
	@Override public Object evaluateRows(ResultTable rowTarget, BaseResult source, com.valsalia.aggregate.ColumnSet node,
			int blockSize, StorageConfig storageConfig, String tableName) throws SQLException {
		ObjectArrayList result = new ObjectArrayList(200);
		source.reset();
		BytesResultTable binaryRow = (BytesResultTable) rowTarget;
		while (source.hasNext()) {
			if (fetchRow((AbstractTableAccess) null, source.currentValue(),
					binaryRow, 1, storageConfig)) {
				if (Operators.matches(node, blockSize, tableName)) {
					result.add(source.currentValue());
				}
			}
		}
		return result;
	}

	protected abstract byte[] buildKeyBytes(QueryTable table, Column[] keyValues, Object[] params,
			ResultHolder rnTable, StorageConfig storageConfig, String tableName) throws SQLException;

	protected abstract int getPageSize() throws SQLException;

	/**
	 * A non-positive block size falls back to getPageSize. The key is three characters: block
	 * size, column count and field count, so sizes 100, 5 and 2 give characters with codes 100, 5
	 * and 2. A cached buffer is removed from the map when it is handed out, so the cache never
	 * gives one buffer to two callers.
	 */
	@Override public ResultTable getCursor(AbstractTableAccess st, int desiredBlockSize) throws SQLException {
		if (desiredBlockSize <= 0) {
			desiredBlockSize = getPageSize();
		}
		StringBuffer cacheKeyBuffer = new StringBuffer(3);
		cacheKeyBuffer.append((char) desiredBlockSize);
		cacheKeyBuffer.append((char) getColumnCount(st));
		cacheKeyBuffer.append((char) getFieldCount2());
		String cacheKey = cacheKeyBuffer.toString();
		BytesResultTable blockCache;
		synchronized (cache) {
			blockCache = (BytesResultTable) cache.remove(cacheKey);
			if (blockCache == null) {
				blockCache = new BytesResultTable(desiredBlockSize, getColumnCount(st), getFieldCount2());
			}
		}
		return blockCache;
	}

	/**
	 * Null is ignored. Otherwise the buffer is reset and stored under a key built from rowCount
	 * and columnCount, replacing any buffer already under that key. Once the map holds more than
	 * 50 entries it is emptied before the put, which bounds its size.
	 */
	protected void releaseCursor(ResultTable rowOnly) {
		if (rowOnly != null) {
			rowOnly.reset();
			StringBuffer cacheKeyBuffer = new StringBuffer(3);
			cacheKeyBuffer.append((char) rowOnly.rowCount);
			cacheKeyBuffer.append((char) rowOnly.columnCount);
			String cacheKey = cacheKeyBuffer.toString();
			synchronized (cache) {
				if (cache.size() > 50) {
					cache.clear();
				}
				cache.put(cacheKey, rowOnly);
			}
		}
	}

	/**
	 * When the base result is non-empty, each of its values goes through readBlock starting from
	 * firstRowKey, and the collected references become a KeyIndex with filter.width as its type.
	 * An empty result is returned unchanged.
	 */
	@Override protected BaseResult createResult(AbstractTableAccess st, ComparisonNode filter, Object leftRowNumber, String tableName, StorageConfig storageConfig) throws SQLException {
		BaseResult result;
		result = super.createResult(st, filter, leftRowNumber, tableName, storageConfig);
		if (result.getCount() > 0) {
			ObjectArrayList rowRefs = new ObjectArrayList((int) result.getCount());
			result.reset();
			while (result.hasNext()) {
				rowRefs.add(readBlock(st, firstRowKey(), result.currentValue()));
			}
			result = new KeyIndex(tableName, rowRefs, filter.width);
		}
		return result;
	}

	@Override protected ValueFetcher getFetcher() {
		return recordStore;
	}

	@Override protected void setCurrentKey(long rowNumber, Object recordObject) {
		recordStore.setFieldValue(ValueUtil.toBytes(rowNumber), recordObject);
	}

	/**
	 * The BlobValue is created only once, but it is registered through ConnectionUtil with the
	 * file path and the cache's user and extra data on every call.
	 */
	@Override protected void loadEntries(FileSetResource configLevel, VfsEntry file, NodeCache cache,
			int keywordAttr) throws SQLException {
		if (recordStore == null) {
			this.recordStore = new BlobValue(this);
		}
		ConnectionUtil.register(recordStore, this, file.toString(), configLevel, cache,
				cache.getUserData(), cache.getExtraData());
	}
}
