package com.valsalia.sql;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.cache.ExprOperators;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

/**
 * Keeps, per index number, the index entries (indexes), their storage node (databases) and their
 * file (indexedFiles). All three arrays use the same numbering.
 */
public class RecordStore {
	protected ObjectArrayList records = new ObjectArrayList(20);
	public TableRowAccessor rowAccess = null;
	protected AbstractStorage[] databases = null;
	public VirtualFile[] indexedFiles = null;
	/**
	 * This array is used for keeping all {@link IndexFile} in current index files.
	 */
	public transient IndexFile[][] indexes = null;

	/**
	 * Closes every non-null storage node and drops the references. A second call finds databases
	 * null and closes nothing.
	 */
	public synchronized void release() throws SQLException {
		indexes = null;
		if (databases != null) {
			for (int i = 0; i < databases.length; i++) {
				if (databases[i] != null) {
					databases[i].close();
					databases[i] = null;
				}
			}

			databases = null;
			indexedFiles = null;
		}

	}

	protected void finalize() throws SQLException {
		this.release();
	}

	/**
	 * Rebuilds each listed index number from emptied storage. If findEntry on the first entry
	 * returns something, createIndex rewrites the whole structure; otherwise only one header is
	 * written at the entry's pageOffset. Numbers with no entries are skipped. The arrays must not
	 * have been nulled by release.
	 */
	public final void refresh(String tableName, int[] indexedNames, int seen, String charset) throws SQLException {
		for (int i = 0; i < indexedNames.length; ++i) {
			int idxNo = indexedNames[i];
			if (this.indexes[idxNo].length > 0) {
				this.databases[idxNo].truncateAt(0L);
				if (this.indexes[idxNo][0] instanceof IndexFile) {
					this.databases[idxNo].truncateAt(0L);
					if (this.indexes[idxNo][0].getRoot() != this.indexes[idxNo][0]) {
						createIndex(this.indexedFiles[idxNo], this.databases[idxNo], false, this.indexes[idxNo],
								charset);
					} else {
						IndexFile aFile = this.indexes[idxNo][0];
						writeHeader(aFile.pageOffset, this.databases[idxNo], false, aFile, false,
								aFile.blockSize, charset);
					}
				}
			}
		}
	}

	// Locks each distinct storage node only once; on failure releases the locks already taken.
	private LockHandle[] lockRows(ObjectArrayList indexedFileList, int timeout) throws SQLException {
		LockHandle[] lockeds = new LockHandle[indexedFileList.size()];
		for (int i = 0; i < indexedFileList.size(); ++i) {
			AbstractStorage thisOne = ((IndexFile) indexedFileList.get(i)).getNode();
			int j;
			for (j = 0; j < i; ++j) {
				if ((lockeds[j] != null) && (thisOne == ((IndexFile) indexedFileList.get(j)).getNode())) {
					break;
				}
			}

			// j reaches i only when no earlier entry that holds a lock uses the same node.
			// Otherwise slot i stays null and that earlier slot holds the node.
			if (j == i) {
				try {
					lockeds[i] = ((IndexFile) indexedFileList.get(i)).acquireLock(false, timeout);
				} catch (SQLException sqle) {
					// Releases only the locks this call already took, then passes the failure on.
					LockHandle.releaseAll(lockeds);
					throw sqle;
				}
			}
		}
		return lockeds;
	}

	public void writeRecord(int rowNumber, byte[] record, int recordOffset, int timeout, String charset)
			throws SQLException {
		writeAll(rowNumber, this.records, record, recordOffset, timeout, charset);
	}

	private synchronized void writeAll(int rowNumber, ObjectArrayList rows, byte[] record, int recordOffset, int timeout,
			String charset) throws SQLException {
		LockHandle[] lockeds = lockRows(rows, timeout);
		// Counts the entries written successfully. The entry that failed is not part of the
		// reverse pass below.
		int lockedCount = 0;
		try {
			for (; lockedCount < rows.size(); ++lockedCount)
				writeRow((IndexFile) rows.get(lockedCount), rowNumber, record, recordOffset, charset);
		} catch (SQLException sqle) {
			// Entries already written get the opposite call, writeIndex, for the same row.
			// Failures in this pass are chained behind the original exception, which is the one
			// rethrown.
			SQLException head = sqle;
			for (int i = 0; i < lockedCount; ++i) {
				try {
					writeIndex((IndexFile) rows.get(i), rowNumber, record, recordOffset, charset);
				} catch (SQLException exp) {
					head.setNextException(exp);
					head = exp;
				}
			}
			throw sqle;
		} finally {
			LockHandle.releaseAll(lockeds);
		}
	}

	public void writeAllIndexed(int rowNumber, byte[] record, int recordOffset, int timeout, String charset)
			throws SQLException {
		writeEach(this.records, rowNumber, record, recordOffset, timeout, charset);
	}

	private synchronized void writeEach(ObjectArrayList rows, int rowNumber, byte[] record, int recordOffset,
			int timeout, String charset) throws SQLException {
		LockHandle[] lockeds = lockRows(rows, timeout);
		int handledRows = 0;
		try {
			for (handledRows = 0; handledRows < rows.size(); ++handledRows)
				writeIndex((IndexFile) rows.get(handledRows), rowNumber, record, recordOffset, charset);
		} catch (SQLException sqle) {
			// This mirrors writeAll: entries already passed through writeIndex get writeRow, and
			// the original exception is rethrown with any later failures chained behind it.
			SQLException head = sqle;
			for (int i = 0; i < handledRows; ++i) {
				try {
					writeRow((IndexFile) rows.get(i), rowNumber, record, recordOffset, charset);
				} catch (SQLException exp) {
					head.setNextException(exp);
					head = exp;
				}
			}
			throw sqle;
		} finally {
			LockHandle.releaseAll(lockeds);
		}
	}

	/**
	 * rowAccess is shared, so the row load and the condition and key evaluation happen under its
	 * lock. A false condition returns false and leaves the index untouched. The key is then
	 * applied and the children flushed under the index's own lock.
	 */
	private boolean writeIndex(IndexFile index, int rowNumber, byte[] record, int recordOffset, String targetCharset)
			throws SQLException {
		Object condition = index.expression2;
		Object res;
		synchronized (this.rowAccess) {
			this.rowAccess.setRow(rowNumber, record, recordOffset);
			if ((condition != null) && (!(ExprOperators.evaluateBoolean(condition, 1, targetCharset)))) {
				return false;
			}
			res = ExprOperators.evaluate(index.expression, 1, targetCharset);
		}

		synchronized (index) {
			boolean rtn = index.checkKeys(res, rowNumber, targetCharset);
			index.getChildren().flush();
			return rtn;
		}
	}

	private boolean writeRow(IndexFile index, int rowNumber, byte[] record, int recordOffset, String targetCharset)
			throws SQLException {
		Object condition = index.expression2;
		Object res;
		synchronized (this.rowAccess) {
			this.rowAccess.setRow(rowNumber, record, recordOffset);
			if ((condition != null) && (!(ExprOperators.evaluateBoolean(condition, 1, targetCharset)))) {
				return false;
			}
			res = ExprOperators.evaluate(index.expression, 1, targetCharset);
		}
		synchronized (index) {
			boolean rtn = index.checkKey(res, rowNumber, targetCharset);
			index.getChildren().flush();
			return rtn;
		}
	}

	public void writeRecordPair(int rowNumber, byte[] oldRow, int oldRowOff, byte[] newRow, int newRowOff, int timeout,
			String targetCharset) throws SQLException {
		writeRecordPairAll(this.records, rowNumber, oldRow, oldRowOff, newRow, newRowOff, timeout, targetCharset);
	}

	public synchronized void writeRecordPairAll(ObjectArrayList rows, int rowNumber, byte[] oldRow, int oldRowOff,
			byte[] newRow, int newRowOff, int timeout, String targetCharset) throws SQLException {
		LockHandle[] lockeds = lockRows(rows, timeout);
		try {
			for (int i = 0; i < rows.size(); ++i)
				writeRowPair((IndexFile) rows.get(i), rowNumber, oldRow, oldRowOff, newRow, newRowOff,
						targetCharset);
		} finally {
			LockHandle.releaseAll(lockeds);
		}
	}

	/**
	 * The old row goes through writeRow before the new row goes through writeIndex. Any failure is
	 * wrapped in one exception with the cause chained behind it.
	 */
	private void writeRowPair(IndexFile index, int rowNumber, byte[] oldRow, int oldRowOff, byte[] newRow,
			int newRowOff, String targetCharset) throws SQLException {
		try {
			writeRow(index, rowNumber, oldRow, oldRowOff, targetCharset);
			writeIndex(index, rowNumber, newRow, newRowOff, targetCharset);
		} catch (SQLException sqle) {
			SQLException sql = SQLState.SQLException(
					"Failed to update Record " + rowNumber
							+ " because of corrupted index file. For more information, please use SQLException.getNextException().",
					143360);
			sql.setNextException(sqle);
			throw sql;
		}
	}

	/**
	 * Writes a root header at offset 0 with 10-byte keys, then one 1536-byte slot per definition:
	 * a header at 1536*(i+1) and its page 1024 bytes later. For i = 0 that is 1536 and 2560; for i
	 * = 1 it is 3072 and 4096.
	 */
	protected static final void createIndex(VirtualFile f, AbstractStorage node, boolean unique,
			IndexDefinition[] indexes, String charset) throws SQLException {
		IndexDefinition root = new IndexDefinition();
		root.extraInfo = 10;
		writeHeader(0, node, unique, root, true, 1024, charset);
		IndexPage rootPage = new IndexPage(
				new IndexFile(new AbstractStorage[] { node }, 0, 0, null, null, 0, charset));
		byte[] key = new byte[root.extraInfo];
		// Both entries of start are the same buffer, which is rewritten on each pass.
		byte[][] start = { key, key };
		for (int i = 0; i < indexes.length; ++i) {
			byte[] keyBytes = ValueConverter.toBytes(indexes[i].getIndexName(charset), charset);
			// Names longer than 10 bytes are cut to 10. The zeroing loop below clears any tail
			// left over from the previous name.
			int minLen = keyBytes.length <= root.extraInfo ? keyBytes.length : root.extraInfo;
			for (int j = 0; j < minLen; ++j) {
				key[j] = keyBytes[j];
			}

			for (int j = minLen; j < root.extraInfo; ++j) {
				key[j] = 0;
			}
			int headerOffset = 1536 * (i + 1);
			writeHeader(headerOffset, node, unique, indexes[i], false, headerOffset + 1024, charset);
			rootPage.insert(start, headerOffset);
		}
		rootPage.flush();
	}

	// Builds a 1024-byte header and an empty 512-byte page and writes both at offset.
	protected static final void writeHeader(int offset, AbstractStorage node, boolean unique, IndexDefinition doForce,
			boolean root, int childOffset, String charset) throws SQLException {
		// Bytes 0-3 hold the child offset, 12-13 the key length, 14 the flag bits and 15 a type
		// byte. Lengths sit at 504, 506 and 510, and the name text starts at 512. All ints are
		// little-endian.
		byte[] fbuf = new byte[1024];
		BinaryCodec.writeIntLE(childOffset, fbuf, 0, 4);
		BinaryCodec.writeIntLE(0, fbuf, 4, 4);
		BinaryCodec.writeIntLE(0, fbuf, 8, 4);
		BinaryCodec.writeIntLE(doForce.extraInfo, fbuf, 12, 2);
		if (root) {
			fbuf[14] = -32;
			fbuf[15] = 1;
			fbuf[504] = 1;
			fbuf[506] = 1;
			fbuf[510] = 1;
		} else {
			fbuf[14] = (byte) 32;
			// Bit 64 marks every header not written at offset 0. Bits 1 and 4 exclude each other
			// here; bit 1 wins when unique is true or position is 2.
			if (offset != 0) {
				fbuf[14] |= 64;
			}
			if ((unique == true) || (doForce.position == 2)) {
				fbuf[14] |= 1;
			} else if (doForce.position == 3) {
				fbuf[14] |= 4;
			}
			if (doForce.tag != null) {
				fbuf[14] |= 8;

			}
			fbuf[15] = 2;
			if (doForce.position == 4) {
				fbuf[15] = 5;
			}
			fbuf[502] |= doForce.unique ? 1 : 0;
			byte[] nameBuf = StringCodec.encode(doForce.indexName, charset);
			if (nameBuf.length > 511) {
				throw SQLState.SQLException("the length of " + doForce.indexName
						+ " expression is over 511 bytes limitation.", 139264);
			}
			// Stored lengths include one extra byte. For a 5-byte name, 6 goes to 504 and 510, and
			// the expression starts at 518.
			int nameTotalLen = 1 + nameBuf.length;
			BinaryCodec.writeIntLE(nameTotalLen, fbuf, 510, 2);
			BinaryCodec.writeIntLE(nameTotalLen, fbuf, 504, 2);
			ArrayUtil.copyTo(nameBuf, fbuf, 512);
			if (doForce.tag != null) {
				nameBuf = StringCodec.encode(doForce.expression, charset);
				// The expression must fit in bytes 512 to 1022 after the name. With a name total
				// of 6, that leaves up to 505 bytes.
				if (nameBuf.length > 511 - nameTotalLen) {
					throw SQLState.SQLException("the length of " + doForce.indexName + " for "
							+ doForce.expression + " expression is over 510 bytes limitation.", 139264);
				}
				ArrayUtil.copyTo(nameBuf, fbuf, 512 + nameTotalLen);
				BinaryCodec.writeIntLE(nameBuf.length + 1, fbuf, 506, 2);
			} else {
				BinaryCodec.writeIntLE(1, fbuf, 506, 2);
			}
		}
		byte[] key = new byte[512];
		IndexPage.initPage(key, 3, 0, 496 - 8, -1, -1, IndexPage.bitLength(doForce.extraInfo), 3);
		node.writePairAt(offset, fbuf, key);
	}
}
