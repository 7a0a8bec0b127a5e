package com.valsalia.sql;


import com.valsalia.global.ByteUtil;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.storage.AbstractStorage;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.Handle;

import java.sql.SQLException;

/**
 * Maintains the index entries that belong to the records of a data file.
 */
public class IndexedRecordFile {
	protected ObjectList entries = new ObjectList(20);

	public TableCursor2 recordWriter = null;

	protected AbstractStorage[] dataFiles = null;

	public FilePath[] indexDescriptors = null;

	public transient IndexFile[][] indexes = null;

	/**
	 * Releases the storages when closeIndexes was never called; that method does nothing once
	 * dataFiles is null, so running both is harmless.
	 */
	protected void finalize() throws SQLException {
		this.closeIndexes();
	}

	/**
	 * The index objects are dropped first. Then each storage is closed and its slot cleared, so a
	 * second call or finalize finds dataFiles null and does nothing.
	 */
	public synchronized void closeIndexes() throws SQLException {
		this.indexes = null;
		if (this.dataFiles != null) {
			for (int i = 0; i < this.dataFiles.length; i++) {
				if (this.dataFiles[i] != null) {
					this.dataFiles[i].close();
					this.dataFiles[i] = null;
				}
			}
			this.dataFiles = null;
			this.indexDescriptors = null;
		}
	}

	/**
	 * Truncates the index storages of the given columns and writes their
	 * headers again.
	 */
	public final void refreshIndexes(String charset, int[] cols, int offset,
			String aliaser) throws SQLException {
		for (int i = 0; i < cols.length; i++) {
			int col = cols[i];
			// indexes must be loaded here, since closeIndexes sets it to null. Columns with no
			// index objects are skipped.
			if (this.indexes[col].length > 0) {
				AbstractStorage dataFile = this.dataFiles[col];
				dataFile.truncate(0L);
				if (this.indexes[col][0] instanceof IndexFile) {
					dataFile.truncate(0L);
					// A named first index means the storage holds a directory of several indexes,
					// so the whole directory is rebuilt. Otherwise a single header is rewritten at
					// its stored offset with its stored size.
					if (this.indexes[col][0].getName(aliaser) != null) {
						createIndexFile(this.indexDescriptors[col], dataFile,
								false, this.indexes[col], aliaser);
					} else {
						writeIndexHeader(this.indexes[col][0].offset, dataFile,
								false, this.indexes[col][0], false,
								this.indexes[col][0].size, aliaser);
					}
				}
			}
		}
	}

	/**
	 * Returns one slot per index. An index whose storage already has an open handle from an
	 * earlier entry gets a null slot, so each storage is opened once. If opening fails, the
	 * handles opened so far are closed before rethrowing.
	 */
	private Handle[] openIndexStreams(ObjectList indexFiles, int offset)
			throws SQLException {
		Handle[] ts = new Handle[indexFiles.size()];
		for (int i = 0; i < indexFiles.size(); i++) {
			AbstractStorage dataFile = ((IndexFile) indexFiles.get(i))
					.getStorage();
			// Look for an earlier index on the same storage that already has
			// a handle
			int j = 0;
			// Stops at the first earlier index on the same storage that holds a handle; j == i
			// means none was found.
			for (; j < i && (ts[j] == null || dataFile != ((IndexFile) indexFiles
					.get(j)).getStorage()); j++)
				;
			// If we didn't find one, make a new one.
			if (j == i) {
				try {
					ts[i] = ((IndexFile) indexFiles.get(i))
							.openHandle(false, offset);
				} catch (SQLException e) {
					Handle.closeAll(ts);
					throw e;
				}
			}
		}

		return ts;
	}

	public void writeRecord(int blockNumber, byte[] b, int offset,
			int byteCount, String aliaser) throws SQLException {
		updateIndexes(blockNumber, entries, b, offset, byteCount, aliaser);
	}

	/**
	 * Applies deleteFromIndex to every given index; if one fails, the indexes
	 * already processed are restored and the first exception is thrown.
	 */
	private synchronized void updateIndexes(int blockNumber,
			ObjectList updateIndexes, byte[] b, int offset, int byteCount,
			String aliaser) throws SQLException {
		// The handles are closed in finally whatever happens. byteCount is passed as the offset to
		// openHandle.
		Handle[] ts = this.openIndexStreams(updateIndexes, byteCount);
		int i = 0;
		try {
			// i lives outside the loop so the catch block knows how far it got. Indexes [0, i) are
			// undone with the opposite operation; index i, which failed, is not touched.
			for (i = 0; i < updateIndexes.size(); i++) {
				deleteFromIndex((IndexFile) updateIndexes.get(i), blockNumber,
						b, offset, aliaser);
			}
		} catch (SQLException e) {
			/*
			 * If an error occurred on one of the indexes, we must clean up all
			 * the indexes.
			 */
			SQLException updateException = e;
			for (int j = 0; j < i; j++) {
				try {
					insertIntoIndex((IndexFile) updateIndexes.get(j), blockNumber,
							b, offset, aliaser);
				} catch (SQLException e2) {
					// Undo failures are chained behind the original exception. e is thrown, so the
					// caller sees the first failure and reaches the undo failures through
					// getNextException.
					updateException.setNextException(e2);
					updateException = e2;
				}
			}
			throw e;
		} finally {
			Handle.closeAll(ts);
		}
	}

	public void removeRecord(int blockNumber, byte[] b, int offset,
			int byteCount, String aliaser) throws SQLException {
		removeFromIndexes(entries, blockNumber, b, offset, byteCount, aliaser);
	}

	/**
	 * Applies insertIntoIndex to every given index; if one fails, the indexes
	 * already processed are restored and the first exception is thrown.
	 */
	private synchronized void removeFromIndexes(ObjectList removeIndexes,
			int blockNumber, byte[] b, int offset, int byteCount, String aliaser)
			throws SQLException {
		Handle[] ts = this.openIndexStreams(removeIndexes, byteCount);
		int i = 0;
		try {
			// Same rollback scheme as updateIndexes, with the two operations swapped.
			for (; i < removeIndexes.size(); i++) {
				insertIntoIndex((IndexFile) removeIndexes.get(i),
						blockNumber, b, offset, aliaser);
			}
		} catch (SQLException e) {
			/*
			 * Deal with unfinished removes.
			 */
			SQLException removeException = e;
			for (int j = 0; j < i; j++) {
				try {
					deleteFromIndex((IndexFile) removeIndexes.get(j),
							blockNumber, b, offset, aliaser);
				} catch (SQLException e2) {
					removeException.setNextException(e2);
					removeException = e2;
				}
			}
			throw e;
		} finally {
			Handle.closeAll(ts);
		}
	}

	/**
	 * Loads the record into the record writer and, if the index filter accepts
	 * it, adds its key to the index.
	 * 
	 * @return false if the filter rejects the record, otherwise the result of
	 *         the index operation
	 */
	private boolean insertIntoIndex(IndexFile index, int blockNumber, byte[] b,
			int offset, String aliaser) throws SQLException {
		boolean success = false;
		Object ex = index.filter;
		Object entry = null;

		// recordWriter is shared, and the filter and key expression read the row it holds. setData
		// and the evaluation must therefore run under one lock. The lock is released before the
		// index lock is taken, so the two are never held together.
		synchronized (this.recordWriter) {
			this.recordWriter.setData(blockNumber, b, offset);
			// A null filter accepts every record.
			if (ex == null || ValueOps.toBoolean(ex, 1, aliaser)) {
				entry = ValueOps.convertValue(index.expression, 1, aliaser);
			} else {
				return false;
			}
		}

		// Now perform the insert, now that we don't have a lock on the
		// record writer
		synchronized (index) {
			success = index.searchKey(entry, blockNumber, aliaser);
			// The tree is flushed after every single change, while the index lock is still held.
			index.getTree().flush();
		}

		return success;
	}

	/**
	 * Loads the record into the record writer and, if the index filter accepts
	 * it, removes its key from the index.
	 * 
	 * @return false if the filter rejects the record, otherwise the result of
	 *         the index operation
	 */
	private boolean deleteFromIndex(IndexFile index, int blockNumber, byte[] b,
			int offset, String aliaser) throws SQLException {
		boolean success = false;
		Object ex = index.filter;
		Object entry = null;
		synchronized (this.recordWriter) {
			this.recordWriter.setData(blockNumber, b, offset);
			if (ex == null || ValueOps.toBoolean(ex, 1, aliaser)) {
				entry = ValueOps.convertValue(index.expression, 1, aliaser);
			} else {
				return false;
			}
		}

		// Now perform the removal, now that we don't have a lock on the
		// record writer.
		synchronized (index) {
			success = index.removeKey(entry, blockNumber, aliaser);
			index.getTree().flush();
		}

		return success;
	}

	public void updateRecord(int blockNumber, byte[] oldData, int offset0,
			byte[] newData, int offset1, int byteCount, String aliaser)
			throws SQLException {
		updateRecordIndexes(entries, blockNumber, oldData, offset0, newData,
				offset1, byteCount, aliaser);
	}

	public synchronized void updateRecordIndexes(ObjectList updateIndexes,
			int blockNumber, byte[] oldData, int offset0, byte[] newData,
			int offset1, int byteCount, String aliaser) throws SQLException {
		Handle[] ts = this.openIndexStreams(updateIndexes, byteCount);
		try {
			for (int i = 0; i < updateIndexes.size(); i++) {
				updateIndex((IndexFile) updateIndexes.get(i), blockNumber,
						oldData, offset0, newData, offset1, aliaser);
			}
		} finally {
			Handle.closeAll(ts);
		}
	}

	/**
	 * Replaces the key of a record in a single index.
	 * 
	 * @param index
	 *                the index to update
	 * @param blockNumber
	 *                the physical # of the record
	 * @param oldData
	 *                byte array of previous data
	 * @param oldOffset
	 *                the offset into that byte array to use.
	 * @param newData
	 *                byte array of the new data
	 * @param newOffset
	 *                the offset into that byte array to use.
	 */
	private void updateIndex(IndexFile index, int blockNumber,
			byte[] oldData, int oldOffset, byte[] newData, int newOffset,
			String aliaser) throws SQLException {
		// The old key is deleted before the new one is inserted. If the insert fails, the old key
		// is already gone. Either failure is wrapped, with the cause chained as the next
		// exception.
		try {
			this.deleteFromIndex(index, blockNumber, oldData, oldOffset,
					aliaser);
			this.insertIntoIndex(index, blockNumber, newData, newOffset,
					aliaser);
		} catch (SQLException e) {
			SQLException corrupted = SQLState.SQLException("Failed to update Record "
					+ blockNumber
					+ " because of corrupted index file. For more information, please use SQLException.getNextException().",
					143360);
			corrupted.setNextException(e);
			throw corrupted;
		}
	}

	/**
	 * Writes a directory header at block 0 of the storage, then one header per
	 * index, and records each index name and its block in the directory's
	 * b-tree.
	 */
	protected final static void createIndexFile(FilePath file,
			AbstractStorage storage, boolean ut, IndexColumn[] gmts,
			String aliaser) throws SQLException {
		byte[] bt = null;
		IndexColumn gmt = new IndexColumn();
		gmt.keyLength = 10;
		// The directory header goes at block 0 with 10-byte keys and size 1024, using the
		// virtual-file layout.
		writeIndexHeader(0, storage, ut, gmt, true, 1024, aliaser);

		final BTreeNode ft = new BTreeNode(new IndexFile(new AbstractStorage[] { storage }, 0, 0,
				null, null, 0, aliaser));

		byte[] dt = new byte[gmt.keyLength];
		// Both key slots reference the same buffer dt, which is refilled on every pass.
		byte[][] keys = new byte[2][];
		keys[0] = dt;
		keys[1] = dt;

		for (int i = 0; i < gmts.length; i++) {
			bt = com.valsalia.global.Charsets.toBytes(gmts[i].getName(aliaser),
					aliaser);

			/* store the bytes of the name in the key array */
			int length = bt.length > gmt.keyLength ? gmt.keyLength
					: bt.length;

			for (int j = 0; j < length; j++) {
				dt[j] = bt[j];
			}

			for (int j = length; j < gmt.keyLength; j++) {
				dt[j] = 0;
			}

			// Index headers are spaced 1536 apart, so index 0 sits at 1536 with size field 2560
			// and index 1 sits at 3072 with size field 4096.
			int blockId = 1536 * (i + 1);

			writeIndexHeader(blockId, storage, ut, gmts[i], false,
					blockId + 1024, aliaser);
			ft.insertRecord(keys, blockId);
		}
		ft.flush();
	}

	/**
	 * Initialize the header block for an index.
	 */
	protected final static void writeIndexHeader(
			int blockNumber, AbstractStorage storage, boolean ut,
			IndexColumn gmt, boolean isVirtualFile, int indexFileSize,
			String aliaser) throws SQLException {
		// Header layout: 0-3 size, 4-11 zero, 12-13 key length, 14-15 flag bytes, 502 prefix bit,
		// 504/506/510 stored lengths, and from 512 the expression followed by the filter.
		byte[] bt = new byte[1024];

		/* first is the given file size */
		ByteUtil.writeInt(indexFileSize, bt, 0, 4);

		ByteUtil.writeInt(0, bt, 4, 4);

		ByteUtil.writeInt(0, bt, 8, 4);

		/* next is the key length */
		ByteUtil.writeInt(gmt.keyLength, bt, 12, 2);

		if (isVirtualFile) {
			bt[14] = -32;
			bt[15] = 1;

			bt[504] = 1;
			bt[506] = 1;
			bt[510] = 1;

		} else {
			bt[14] = 32;

			/* are duplicates allowed? */
			if (ut
					|| (gmt.indexType == 2)) {
				bt[14] |= 1;
			} else if (gmt.indexType == 3) {
				bt[14] |= 4;
			}

			/* is there a filter? */
			if (gmt.filter != null) {
				bt[14] |= 8;
			}

			// Bit 0x40 is set only for headers not at block 0.
			if (blockNumber != 0) {
				bt[14] |= 0x40;
			}

			bt[15] = 2;
			if (gmt.indexType == 4) {
				bt[15] = 5;
			}

			if (gmt.prefix) {
				bt[502] |= 1;
			}

			byte[] exprBytes = StringUtil.getBytes(gmt.expressionText,
					aliaser);

			// Stored lengths count one extra byte. A 20-byte expression stores 21, and its filter
			// starts at 533.
			if (exprBytes.length > 511) {
				throw SQLState
						.SQLException(
								"the length of "
										+ gmt.expressionText
										+ " expression is over 511 bytes limitation.",
								139264);
			}

			/* fill in the expression length fields */
			final int filterLength = exprBytes.length + 1;
			ByteUtil.writeInt(filterLength, bt, 510, 2);
			ByteUtil.writeInt(filterLength, bt, 504, 2);

			/* store order string */
			ArrayUtils.copyInto(exprBytes, bt, 512);

			/* store filter */
			if (gmt.filter != null) {
				byte[] filterBytes = StringUtil.getBytes(gmt.filterText,
						aliaser);

				// The filter shares the 512 bytes after the expression. With a stored length of 21
				// the filter may hold 490 bytes, ending at byte 1022 of the 1024-byte buffer.
				if (filterBytes.length > 511 - filterLength) {
					throw SQLState
							.SQLException(
									"the length of "
											+ gmt.expressionText
											+ " for "
											+ gmt.filterText
											+ " expression is over 510 bytes limitation.",
									139264);
				}

				/* store filter bytes after the order string */
				ArrayUtils.copyInto(filterBytes, bt, 512 + filterLength);

				/* store filter length */
				ByteUtil.writeInt(filterBytes.length + 1, bt, 506, 2);
			} else {
				ByteUtil.writeInt(1, bt, 506, 2);
			}
		}

		/* b-tree header of the index */
		byte[] bs = new byte[512];

		// The 512-byte b-tree header is written together with the 1024-byte header at the same
		// block.
		BTreeNode.initHeader(bs, 3, 0, 488,
				-1, -1, BTreeNode.bitLength(gmt.keyLength), 3);
		storage.writeBlocksAt(blockNumber, bt, bs);
	}
}
