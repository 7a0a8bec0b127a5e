package com.valsalia.sql;

import java.sql.SQLException;

public abstract class IndexScan extends CachedRowStore {

	protected com.dorlafen.concurrent.FileHandle[] indexes = null;

	public int currentIndex;

	public int slot = 0;

	public com.dorlafen.concurrent.FileHandle getIndex() {
		return indexes[currentIndex];
	}

	public IndexScan(com.dorlafen.concurrent.FileHandle[] indexes, int slot, int currentIndex,
			boolean cursorIsTemp, com.dorlafen.concurrent.ConnectOptions options) {
		super(cursorIsTemp, options);
		this.indexes = indexes;
		this.currentIndex = slot;
		this.slot = currentIndex;
	}

	/** The number of index files this scan reads. */
	public int getIndexCount() {
		return indexes == null ? 0 : indexes.length;
	}

	public long getKeyPosition(int idxIndex) {
		return 0L;
	}

	public int getKeyWidth( int idxIndex) {
		return getRowWidth();
	}

	/**
	 * Both default to 32 and subclasses may override them. buildKey uses only the fill byte.
	 */
	/** The bytes of a record number or page address after a key: four unless the index sets another (ColumnMeta.setBit1). */
	private short pointerSize = 4;

	public short getPointerSize() {
		return pointerSize;
	}

	public void setPointerSize(short pointerSize) {
		this.pointerSize = pointerSize;
	}

	protected byte getFillByte() {
		return 32;
	}

	protected byte getPadByte() {
		return 32;
	}

	protected abstract void openCursor(com.dorlafen.concurrent.FileObject allocator,
			com.dorlafen.concurrent.FileHandle indexFht, IndexScan[] keys,
			String collation, AbstractTable table) throws SQLException;

	public abstract void bindKey(com.valsalia.country.ExternalSorter source)
			throws SQLException;

	/**
	 * For dotIndex 2003 the key is composite. Its fields are encoded back to back, each starting
	 * at the sum of the earlier keyLengths; with lengths 4 and 8, the second field fills bytes 4
	 * to 11. keyLength must cover the total, and keyRecord needs one value per entry of
	 * creationSequence. Any value other than an array or null is left unencoded.
	 */
	protected byte[] buildKey(int dotIndex, int[] creationSequence,
			Object ndId_, String collation) throws SQLException {
		byte[] buf = new byte[keyLength];
		//多列组合键
		if (dotIndex == 2003) {
			//如果ndId_是多个值
			if (ndId_ instanceof Object[]) {
				Object[] keyRecord = (Object[]) ndId_;
				//每一个字段的偏移量
				int offset = 0;
				//逐个处理键中的字段
				for (int i = 0; i < creationSequence.length; i++) {
					//对一个字段进行编码
					com.valsalia.country.KeyFieldCodec.encodeValueInto(creationSequence[i],
							keyRecord[i], buf, offset, keyLengths[i],
							getFillByte(), collation);
					offset += keyLengths[i];
				}
			}
			//如果传入的对象为空
			else if (ndId_ == null) {
				int offset = 0;
				for (int i = 0; i < creationSequence.length; i++) {
					com.valsalia.country.KeyFieldCodec.encodeValueInto(creationSequence[i], null,
							buf, offset, keyLengths[i], getFillByte(),
							collation);
					offset += keyLengths[i];
				}
			}
		}

		else
			com.valsalia.country.KeyFieldCodec.encodeValueInto(dotIndex, ndId_, buf, 0, keyLength,
					getFillByte(), collation);
		return buf;
	}

	public abstract long seekByKey(byte[] keyBites) throws SQLException;

	protected com.dorlafen.concurrent.LockHandle openIndexFile(int type, boolean supportUpdate,
			int lockTimeout) throws SQLException {
		try {
			return getIndex().openRegion(null, getKeyPosition(type),
					getKeyWidth(type), supportUpdate, lockTimeout);
		} catch (SQLException ex) {
			// Every SQLException from opening the region is reported as a lock failure with code
			// 721152. The original exception is not attached.
			throw com.dorlafen.global.ExceptionFactory.create("Index file "
					+ getIndex()
					+ " has been locked by another process",
					721152);
		}
	}

	public void flush() throws SQLException {
	}

	public void clear() {
	}

	public abstract boolean insertKey(Object key, long ndPos,
			String collation) throws SQLException;

	/**
	 * The filter and key expression are evaluated against getTypeCode(), so the row must already be
	 * current there. A row the filter rejects gets no key, and the method returns false.
	 */
	public final boolean insertCurrent(long ndPos, String defLocation) throws SQLException {
		Object filter = getSecondValue();
		if (filter != null
				&& !com.valsalia.country.Operators.asBoolean(filter, getTypeCode(),
						defLocation))
			return false;
		return insertKey(com.valsalia.country.Operators.resolve(
				getExpressionValue(), getTypeCode(), defLocation), ndPos, defLocation);
	}

	public abstract boolean deleteKey(Object key, long ndPos,
			String collation) throws SQLException;

	public final boolean deleteCurrent(long ndPos, String defLocation) throws SQLException {
		Object filter = getSecondValue();
		if (filter != null
				&& !com.valsalia.country.Operators.asBoolean(filter, getTypeCode(),
						defLocation))
			return false;
		return deleteKey(com.valsalia.country.Operators.resolve(
				getExpressionValue(), getTypeCode(), defLocation), ndPos, defLocation);
	}

	public final void updateRecord(AbstractTable table, long ndPos, Object oldbuf,
			Object newbuf, String defLocation) throws SQLException {
		// The old record is written back first so the filter and key see the old values, then the
		// new record is written. The new record is what stays on disk.
		table.updateRecordOnDisk(ndPos, oldbuf); //恢复旧纪录
		Object filter = getSecondValue();
		boolean filterTestIsOld = true;
		if (filter != null)
			filterTestIsOld = com.valsalia.country.Operators.asBoolean(filter, getTypeCode(),
					defLocation);
		Object oldKeyObj = com.valsalia.country.Operators.resolve(
				getExpressionValue(), getTypeCode(), defLocation); //旧键值
		table.updateRecordOnDisk(ndPos, newbuf); //恢复新纪录
		Object newKeyObj = com.valsalia.country.Operators.resolve(
				getExpressionValue(), getTypeCode(), defLocation); //新键值
		// If the new row is filtered out, only the old key is removed, and only if the old row had
		// one. Otherwise a new key is inserted when the old row had none or the key changed. An
		// unchanged key on a row that passes both times needs no index change.
		if (filter != null
				&& !com.valsalia.country.Operators.asBoolean(filter, getTypeCode(),
						defLocation)) {
			if (filterTestIsOld)
				deleteKey(oldKeyObj, ndPos, defLocation);
			return;
		}

		if (!filterTestIsOld || !com.dorlafen.global.ValueUtil.isEqual(oldKeyObj, newKeyObj)) {
			if (filterTestIsOld)
				deleteKey(oldKeyObj, ndPos,
						defLocation);
			insertKey(newKeyObj, ndPos, defLocation);
		}
	}

	public final void replaceRow(AbstractTable table, long ndPos, Object oldbuf,
			Object newbuf, String defLocation) throws SQLException {
		// Unlike updateRecord, this always deletes and reinserts the key, with each step subject
		// to the filter.
		table.updateRecordOnDisk(ndPos, oldbuf);
		deleteCurrent(ndPos, defLocation);
		table.updateRecordOnDisk(ndPos, newbuf);
		insertCurrent(ndPos, defLocation);
	}

}
