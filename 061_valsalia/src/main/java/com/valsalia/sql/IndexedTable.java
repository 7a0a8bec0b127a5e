/*
 * Keeps a table's index files in step with its records. Each record write locks every distinct
 * index file in the entry list, applies the change to each entry, and releases the locks in
 * finally. writeRecords and writeRecordsRollback undo the entries already done when one fails.
 * Rows pass through the shared RecordRow writer, which must be set before any write. The static
 * builders lay out a 1024-byte header page per index, plus a master page naming the indexes of a
 * compound file.
 */
package com.valsalia.sql;

import com.valsalia.storage.FileLock;
import com.valsalia.storage.FileEntry;
import com.valsalia.storage.FileWriter;
import com.valsalia.expr.ParamUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.global.ValueUtils;

import java.sql.SQLException;

public class IndexedTable extends IndexSetBase {

	
	protected ObjectArrayList recordBuffer = new ObjectArrayList(20);

	public RecordRow writer = null;

	protected FileWriter[] indexFiles = null;
	public FileEntry[] indexInfos = null;
    public transient IndexFile[][] indexEntries = null;



	protected void finalize() throws SQLException {
		close();
	}

	
	/**
	 * Shares the instance lock with the synchronized write methods, so writers are not disposed in
	 * the middle of one.
	 */
	public synchronized void close() throws SQLException {
		indexEntries = null;
		if (indexFiles != null) {
			for (int f = 0; f < indexFiles.length; f++) {
				if (indexFiles[f] != null) {
					indexFiles[f].dispose();
					indexFiles[f] = null;
				}
			}
			indexFiles = null;
			indexInfos = null;
		}
	}

	/**
	 * A listed file whose first entry is null is skipped. A nameless first entry gets its single
	 * header page rewritten at its blockOffset. Otherwise buildIndexEntries rebuilds the file with
	 * a master page and one page per entry.
	 */
	public final void updateIndexes(int[] ids, int id,String codePage) throws SQLException {
		for (int f, i = 0; i < ids.length; i++) {
			f = ids[i];
			if (indexEntries[f].length > 0) {
				indexFiles[f].setPosition(0);
				if (!(indexEntries[f][0] instanceof IndexFile)) {
					continue;
				}
				indexFiles[f].setPosition(0);
				if (indexEntries[f][0].decodeName(codePage) == null) {
					writeIndexPage(indexEntries[f][0].blockOffset,indexFiles[f],false,
							indexEntries[f][0], false,
							indexEntries[f][0].recordCount, codePage);
				} else {
					buildIndexEntries(indexFiles[f], false,
							indexEntries[f], codePage);
				}
			}
		}
	}

	
	/**
	 * Slot i gets a lock only when no earlier entry uses the same FileWriter, so each file is
	 * locked once and duplicates stay null. If a lock fails, the locks already taken are released
	 * before rethrowing.
	 */
	private FileLock[] lockIndexes(ObjectArrayList list, int lockType)
			throws SQLException {
		FileLock[] locks = new FileLock[list.size()];
		for (int i = 0, j; i < list.size(); i++) {
			FileWriter file = ((IndexFile) list.get2(i)).getFile();
			for (j = 0; j < i; j++) {
				if (locks[j] != null && file == ((IndexFile)list.get2(j)).getFile()) {
					break;
				}
			}
			if (j == i) {
				try {
					locks[i] = ((IndexFile)list.get2(i))
							.lockFile(false, lockType);
				} catch (SQLException e) {
					FileLock.releaseAll(locks);
					throw e;
				}
			}
		}
		return locks;
	}
	
    public void writeRecord(int id,byte[]old_buf,
            int offset,int length,String codePage)
    throws SQLException {
        writeRecords(id,recordBuffer,old_buf,offset,length,codePage);
    }

	/**
	 * Runs updateIntoIndex on every entry. If entry k fails, insertIntoIndex runs on entries 0 to
	 * k-1 to undo them, each undo failure is chained behind the original, and the original is
	 * rethrown.
	 */
	private synchronized void writeRecords(int id,
			ObjectArrayList list, byte[]old_buf,int offset,int length,
			String codePage)
			throws SQLException {
		FileLock[] locks = lockIndexes(list, length);
		int li = 0;
		try {
			for (li = 0; li < list.size(); li++) {
				updateIntoIndex((IndexFile)list.get2(li), id, old_buf,offset,codePage);
			}
		} catch (SQLException e) { // recover error
			SQLException error = e;
			for (int ji = 0; ji < li; ji++) {
				try {
					insertIntoIndex((IndexFile)list.get2(ji), id, old_buf,offset,codePage);
				} catch (SQLException je) {
					error.setNextException(je);
					error = je;
				}
			}
			throw e;
		} finally {
			FileLock.releaseAll(locks);
		}
	}
	
	
	public void writeRecordRollback(int id,byte[]old_buf,
			   int offset,int length,String codePage)
	throws SQLException {
		writeRecordsRollback(recordBuffer,id,old_buf,offset,length,codePage);
	}

	/**
	 * Mirrors writeRecords: insertIntoIndex going forward, updateIntoIndex to undo.
	 */
	private synchronized void writeRecordsRollback(ObjectArrayList list,
			int id,byte[]old_buf,int offset,int length, String codePage)
			throws SQLException {
		FileLock[] locks = null;
		locks = lockIndexes(list, length);
		int li = 0;
		try {
			for (; li < list.size(); li++) {
				insertIntoIndex((IndexFile)list.get2(li), id, old_buf,offset,codePage);
			}
		} catch (SQLException e) { // recover error
			SQLException error = e;
			for (int ji = 0; ji < li; ji++) {
				try {
					updateIntoIndex((IndexFile)list.get2(ji), id, old_buf,offset,codePage);
				} catch (SQLException je) {
					error.setNextException(je);
					error = je;
				}
			}
			throw e;
		} finally {
			FileLock.releaseAll(locks);
		}
	}
	
	/**
	 * Loading the row into the shared writer and evaluating its filter and key happen under one
	 * lock on writer, so no other row can be set in between. A row the filter rejects returns
	 * false and leaves the index untouched. The tree is written back under the entry's lock.
	 */
	private boolean insertIntoIndex(IndexFile entry, int id, byte[] newRow,int offset,String codePage)
	throws SQLException {
		Object filter = entry.filter;
		Object keyValue;
		synchronized(writer) {
			writer.setRow(id,newRow,offset);
			if (filter != null
				&& !ParamUtil.test(filter, 1,codePage))
				return false;
			keyValue = ParamUtil.convert(entry.keyValue, 1,codePage);
		}
		boolean found;
		synchronized(entry) {
			found = entry.matchesKey(keyValue, id,codePage);
			entry.getTree().writeBack();
		}
		return found;
	}
	/**
	 * Same steps as insertIntoIndex, but the key goes to containsKey instead of matchesKey.
	 */
	private boolean updateIntoIndex(IndexFile entry, int id, byte[] newRow,int offset,String codePage)
	throws SQLException {
		Object filter = entry.filter;
		Object keyValue;
		synchronized(writer) {
			writer.setRow(id,newRow,offset);
			if (filter != null
				&& !ParamUtil.test(filter, 1,codePage))
				return false;
			keyValue = ParamUtil.convert(entry.keyValue, 1,codePage);
		}
		boolean found;
		synchronized(entry) {
			found = entry.containsKey(keyValue, id,codePage);
			entry.getTree().writeBack();
		}
		return found;
	}
	
	public void writeRecordWithIndex(int id,byte[] old_buf,int old_offset,byte[] new_buf,
			int new_offset,int length,String codePage) 
	throws SQLException {
		writeRecordsWithIndex(recordBuffer,id,old_buf,old_offset,new_buf,new_offset,length,codePage);	
	}

	
	/**
	 * Each entry gets updateIntoIndex with the old row, then insertIntoIndex with the new one,
	 * using newSize as the new row's offset and prevSize as the lock type. Unlike writeRecords,
	 * entries already changed are not undone when a later one fails.
	 */
	public synchronized void writeRecordsWithIndex(
			ObjectArrayList list, int id, byte[] prevBuf, int offset, byte[] newBuf,
			int newSize, int prevSize, String codePage) throws SQLException {

		FileLock[] locks = lockIndexes(list, prevSize);
		try {
			for (int i = 0; i < list.size(); i++) {
				writeRecordEntry((IndexFile) list.get2(i), id, prevBuf, offset, newBuf,
						newSize, codePage);
			}

		} finally {
			FileLock.releaseAll(locks);
		}
	}
	private void writeRecordEntry(IndexFile entry, int rowId,
			byte[] prevBuf, int offset, byte[] newBuf, int newSize,
			String codePage) throws SQLException {
		try {
			updateIntoIndex(entry,rowId,prevBuf,offset,codePage);
			insertIntoIndex(entry,rowId,newBuf,newSize,codePage);
		} catch (SQLException e) {
			SQLException throwMeAway = SQLState.SQLException("Failed to update Record "+rowId+" because of corrupted index file. For more information, please use SQLException.getNextException().",
					143360);
			throwMeAway.setNextException(e);
			throw throwMeAway;
		}
	}

	
	/**
	 * Page 0 is a master page whose tree maps each index name, encoded and cut or zero-padded to
	 * 10 bytes, to that index's page at 3072*(i+1). Index 0 lands at 3072 with start 4096, and
	 * index 1 at 6144 with start 7168. Names that share their first 10 bytes give equal keys.
	 */
	protected static final void buildIndexEntries(FileWriter freedFile,
			boolean modified, IndexDefinition[] indexes, String encoding)
			throws SQLException {

		IndexDefinition master = new IndexDefinition();
		master.keyLength = 10;
		writeIndexPage(0,freedFile, modified ,master, true, 1024, encoding);

		IndexNode indexRoot = new IndexNode(new IndexFile(
				new FileWriter[] { freedFile }, 0, 0, null, null, 0, encoding));
		// keyField is refilled for each index, and both slots of fields refer to that same array.
		byte keyField[] = new byte[master.keyLength];
		byte[][] fields = new byte[][] { keyField, keyField };

		for (int i = 0; i < indexes.length; i++) {
			byte[] fn = ValueUtils.toBytes(indexes[i].decodeName(encoding),encoding);
			int len = fn.length <= master.keyLength ? fn.length
					: master.keyLength;
			for (int j = 0; j < len; j++) {
				keyField[j] = fn[j];
			}
			for (int j = len; j < master.keyLength; j++) {
				keyField[j] = 0;
			}

			int offset = 3072
					* (i + 1);
			writeIndexPage(offset,freedFile, modified,indexes[i], false,
					offset + 1024, encoding);

			indexRoot.insert(fields, offset);

		}
		indexRoot.writeBack();
	}

	
	protected static final void writeIndexPage(int blockOffset,
			FileWriter indexFile, boolean modified,
			IndexDefinition indexInfo, boolean master, int start, String encoding)
			throws SQLException {

		// Header bytes 0-3 hold start, 4-11 zero, 12-13 the key length, 14 a flag byte and 15 a
		// type byte. Master pages get fixed constants; other pages OR in flags for a nonzero block
		// offset, uniqueness or foreign type, and a filter.
		byte[] page = new byte[1024];

		// write header and key-length
		ByteUtil.writeInt(start, page, 0, 4);
		ByteUtil.writeInt(0, page, 4, 4);
		ByteUtil.writeInt(0, page, 8, 4);
		ByteUtil.writeInt(indexInfo.keyLength, page, 12, 2);

		// write constants
		if (master) {
			page[14] = (byte) (0xE0);
			page[15] = 1;
			page[504] = 1;
			page[506] = 1;
			page[510] = 1;
		} else {
			page[14] = (byte) (0x20);
			if (blockOffset != 0) {
				page[14] |= (byte) 0x40;
			}

			if (modified || indexInfo.indexType == IndexDefinition.TYPE_PRIMARY) {
				page[14] |= (byte) 0x01; // unique keys
			} else if (indexInfo.indexType == IndexDefinition.TYPE_FOREIGN) {
				page[14] |= (byte) 0x04;
			}

			if (indexInfo.filter != null) {
				page[14] |= (byte) 0x08; // filtered
			}

			page[15] = (byte) 0x02;

			if (indexInfo.indexType == IndexDefinition.TYPE_EXPRESSION) {
				page[15] = 0x05;
			}

			if (indexInfo.flagged)
				page[502] |= (byte) 1;

			// expressions
			byte[] expr = StringUtil.encode(indexInfo.expression, encoding);
			if (expr.length > 511) {
				throw SQLState.SQLException("the length of "
						+ indexInfo.expression
						+ " expression is over 511 bytes limitation.",
						139264);
			}
			int pos = 512;
			int begin = expr.length + 1;

			// expression text starts at offset 512, its length + 1 goes to 504 and 510
			ByteUtil.writeInt(begin, page, 510, 2);
			ByteUtil.writeInt(begin, page, 504, 2);
			ArrayUtil.copyBytes(expr, 0, page, pos, expr.length);
			// The sort expression is stored only for filtered indexes, one byte after the
			// expression. For a 4-byte expression, begin is 5, so it starts at 517 and may take
			// 506 bytes, ending at byte 1023. Its length + 1 goes to 506, or 1 when there is no
			// filter.
			if (indexInfo.filter != null) {
				byte[] sortExpr = StringUtil.encode(indexInfo.sortExpression,encoding);
				if (sortExpr.length > 511 - begin) {
					throw SQLState.SQLException("the length of "
							+ indexInfo.expression + " for "
							+ indexInfo.sortExpression
							+ " expression is over 510 bytes limitation.", 139264);
				}
				ArrayUtil.copyBytes(sortExpr, 0, page, pos + begin, sortExpr.length);
				ByteUtil.writeInt(sortExpr.length + 1, page, 506, 2);

			} else {
				ByteUtil.writeInt(1, page, 506, 2);
			}
		}

		// A 2048-byte node sized for the key length is initialized and written together with the
		// header page at blockOffset.
		byte[] init = new byte[2048];
		IndexNode.initHeader(init, 3, 0, 2024, -1, -1,
				IndexNode.bitsNeeded(indexInfo.keyLength), 3);
		indexFile.writePage(blockOffset, page, init);
		
	}
	
	
}
