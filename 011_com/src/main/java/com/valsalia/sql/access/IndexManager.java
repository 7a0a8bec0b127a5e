/*
 * Keeps a table's indexes in step with its rows and answers index queries. The constructor finds
 * the primary key, sets a leading-column count for each index and builds updateOrder, the primary
 * and unique indexes to check for duplicates. It then reads each index's root page. update is the
 * entry for row changes: a delete removes entries, while an insert or change first runs the
 * duplicate checks of insertKey and only then edits the indexes. adjustCounts writes each index's
 * counts back into the table page bytes. loadKeys must run before insertKey meets a
 * KeyConflictResolver statement, because it creates the rowCursor that insertKey locks.
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.ChunkReader;
import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.global.ArrayCopier;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.NumberCodec;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.TableRef;
import com.dorlafen.global.ValueConverter;
import com.valsalia.sql.KeyConflictResolver;
import com.valsalia.sql.KeyCondition;
import com.valsalia.sql.KeyRecord;
import com.valsalia.sql.RowCursor;
import com.valsalia.sql.RowData;
import com.valsalia.sql.StatementContext;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

class IndexManager {
	/**
	 * Created by loadKeys; insertKey synchronizes on it, so it is null until loadKeys has run.
	 */
	private RowCursor rowCursor = null;

	Index[] indexes = null;

	/** The primary key index, or null. */
	Index primaryKey = null;

	/**
	 * Positions in indexes of the primary and unique indexes checked for duplicate keys, primary
	 * first; it stays null when there are none.
	 */
	protected int[] updateOrder = null;

	/**
	 * For each index, builds one named expression per key column from the table's current column
	 * definitions. A one-column key gets a single expression and a longer key gets the array, and
	 * then the index is reset.
	 */
	protected void loadKeys(AccessTable table, String encoding, StoreConfig store) throws SQLException {
		rowCursor = new RowCursor(table);
		TableRef ref = new TableRef(table.getTableName());
		for (int i = 0; i < indexes.length; i++) {
			Index idx = indexes[i];
			com.valsalia.data.NamedExpression[] bufs = new com.valsalia.data.NamedExpression[idx.columnPositions.length];
			for (int j = 0; j < bufs.length; j++) {
				ColumnDef column = table.getCurrentState().columns[idx.columnPositions[j]];
				bufs[j] = new com.valsalia.data.NamedExpression(column.getName(encoding));
				bufs[j].setExpression(table.createStatement(rowCursor, ref,
						column.getPosition(), column,
						table.getTableName(), store));
			}
			if (bufs.length == 1) {
				idx.setPages(bufs[0]);
			} else {
				idx.setPages(bufs);
			}
			idx.reset();
		}
	}

	protected IndexManager(Index[] indexes, TablePage meta, ChunkReader reader0) throws SQLException {
		this.indexes = indexes;
		for (int i = 0; i < indexes.length; i++) {
			// Only a type exactly equal to 4 sets primaryKey here, and if several match, the last
			// one is kept.
			if (indexes[i].getIndexType() == 4) {
				primaryKey = indexes[i];
			}
		}
		IntList rowForeignIdx = new IntList();
		for (int i = 0; i < indexes.length; i++) {
			Index idx = indexes[i];
			// flag 4 marks the primary key, which is checked first; flag 2 marks a unique index
			if ((idx.getIndexType() & 4) != 0) {
				rowForeignIdx.insert(0, i);
			} else if ((idx.getIndexType() & 2) != 0) {
				rowForeignIdx.add(i);
			}

			// count the leading ascending columns; a character column ends the run unless it is the last one
			int idx1 = 0;
			for (idx1 = 0; idx1 < idx.columnPositions.length; idx1++) {
				if (idx.descending[idx1]) {
					break;
				}
				if (idx1 < idx.columnPositions.length - 1) {
					int type = meta.columns[idx.columnPositions[idx1]].getType();
					if (type == Types.VARCHAR || type == Types.LONGVARCHAR) {
						break;
					}
				}
			}
			// Example: ascending columns INTEGER, VARCHAR, INTEGER stop at position 1, because
			// VARCHAR is not last, so the count is 1. A descending first column gives 0.
			idx.setColumnCount(idx1);
		}
		if (rowForeignIdx.size() > 0) {
			// Pruning happens only when the first entry is the primary key and at least one unique
			// index follows it.
			if (rowForeignIdx.size() > 1
					&& (indexes[rowForeignIdx.get(0)].getIndexType() & 4) != 0) {
				// drop unique indexes that already contain the primary key columns in order
				Index primary = indexes[rowForeignIdx.get(0)];
				for (int i = 1; i < rowForeignIdx.size(); i++) {
					Index fk = indexes[rowForeignIdx.get(i)];
					// Example: primary on columns {2,3} and unique on {5,2,3}. fkpos is 1, the
					// length 3 is not below 2+1, and column 3 matches at fkpos+1, so the unique
					// index leaves updateOrder.
					int fkpos = ArrayCopier.indexOf(fk.columnPositions, primary.columnPositions[0]);
					if (fkpos < 0 || fk.columnPositions.length < primary.columnPositions.length + fkpos) {
						continue;
					}
					int l;
					for (l = 1; l < primary.columnPositions.length; l++) {
						if (primary.columnPositions[l] != fk.columnPositions[fkpos + l]) {
							break;
						}
					}
					if (l == primary.columnPositions.length) {
						rowForeignIdx.remove(i);
						// After the removal, i is decremented so the next pass reads slot i again.
						i--;
					}
				}
			}
			updateOrder = rowForeignIdx.toArray();
		}

		for (int i = 0; i < indexes.length; i++) {
			// Each index's root page is read starting from firstIndexPage and given depth 0.
			indexes[i].page = AccessDatabase.readPageFromParent(indexes[i].firstIndexPage, meta, meta, reader0);
			indexes[i].page.depth = 0;
		}
	}

	/**
	 * In big-endian mode a null writes 0xff, and a value writes 0x80 followed by each byte
	 * inverted. Text types add a trailing 0 unless AccessPage.isZero holds for databaseVersion.
	 * Example: bytes 0x01 0x41 become 0x80 0xFE 0xBE. In the other mode a null is 0, and a value
	 * is 0x7f followed by the bytes unchanged.
	 */
	protected static void writeKeyField(TablePage table, ColumnDef column,
			BinaryWriter buffer, boolean bigEndian, byte[] content) {
		if (bigEndian) {
			if (content == null) {
				buffer.put((byte) 0xff);
			} else {
				buffer.put((byte) 0x80);
				for (int i = 0; i < content.length; i++) {
					buffer.put((byte) ~content[i]);
				}
				switch (column.getType()) {
				case Types.LONGVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
					if (!AccessPage.isZero(table.databaseVersion)) {
						buffer.put((byte) 0);
					}
					break;
				}
			}
		} else {
			if (content == null) {
				buffer.put((byte) 0);
			} else {
				buffer.put((byte) 0x7f);
				buffer.write(content);
			}
		}
	}

	/**
	 * Walks every data page starting from findPageAt(0), adding one entry for each row whose bytes
	 * are not null. It then zeroes the index counts and sets them to the number of rows found.
	 * Example: with 2 rows in a fixed-width table, both counts become 2; otherwise only entryCount
	 * does.
	 */
	protected void buildIndex(int indexNumber, TablePage meta, ChunkReader reader,
			String encoding) throws SQLException {
		DataPage page = meta.findPageAt(0, reader);
		int rows = 0;
		while (page != null) {
			for (int r = 0; r < page.rowCount; r++) {
				byte[] data = page.getRow(r, meta.database, reader);
				if (data != null) {
					rows++;
					long rowRef = TablePage.packRef(page.pageNumber, r);
					Index index = indexes[indexNumber];
					KeyCondition keyRecord = IndexPage.buildKeyRecord(index, data, meta, reader, encoding);
					RecordId rid = new RecordId(index.columnPositions.length);
					indexes[indexNumber].page.insertRow(new byte[][] {
					index.makeEntry(keyRecord, rowRef)
					}, rid, indexes[indexNumber], meta, reader);
				}
			}
			// The next page is looked up from the current page number, and a null result ends the
			// scan.
			page = meta.findPageAt(page.pageNumber, reader);
		}
		Index idx = indexes[indexNumber];
		idx.entryCount = 0;
		idx.rowCount = 0;
		adjustCounts(rows, idx, meta, reader);
	}

	/**
	 * Adds diff to entryCount, and to rowCount as well only for fixed-width tables. Both are
	 * clamped at zero, so rowCount 0 with diff -1 stays 0. They are stored as 4-byte ints at
	 * countOffset and countOffset+4, and those 8 bytes are written back.
	 */
	private static final void adjustCounts(int diff, Index idx, TablePage meta, ChunkReader reader)
			throws SQLException {
		if (meta.fixedWidth) {
			idx.rowCount += diff;
			idx.entryCount += diff;
		} else {
			idx.entryCount += diff;
		}
		if (idx.rowCount < 0) {
			idx.rowCount = 0;
		}
		if (idx.entryCount < 0) {
			idx.entryCount = 0;
		}
		NumberCodec.writeInt(idx.rowCount,
				meta.pageBytes, idx.countOffset, 4);
		NumberCodec.writeInt(idx.entryCount,
				meta.pageBytes, idx.countOffset + 4, 4);

		meta.database.writePartial(meta, idx.countOffset, 8, reader);
	}

	/**
	 * Every index is reset, gets one entry for the new row, and has its counts raised by one.
	 */
	protected void insertRow(long rowRef, byte[] data, TablePage meta, ChunkReader reader, String encoding)
			throws SQLException {
		for (int i = 0; i < indexes.length; i++) {
			Index index = indexes[i];
			KeyCondition keyRecord = IndexPage.buildKeyRecord(index, data, meta, reader, encoding);
			RecordId rid = new RecordId(index.columnPositions.length);
			index.reset();
			index.page.insertRow(new byte[][] {
			index.makeEntry(keyRecord, rowRef)
			}, rid, indexes[i], meta, reader);
			adjustCounts(1, index, meta, reader);
		}
	}

	/**
	 * Counts drop only for indexes where removeEntry returns true.
	 */
	protected void deleteRow(long rowRef, byte[] data, TablePage meta, ChunkReader reader, String encoding)
			throws SQLException {
		for (int i = 0; i < indexes.length; i++) {
			Index index = indexes[i];
			KeyCondition keyRecord = IndexPage.buildTypedKeyRecord(
			1036, index, data, meta, reader, encoding);
			RecordId rid = new RecordId(index.columnPositions.length);
			index.reset();
			if (index.page.removeEntry(
					keyRecord, rowRef, rid, index, meta, reader)) {
				adjustCounts(-1, index, meta, reader);
			}
		}
	}

	/**
	 * An index is touched only when some key value differs under valueEquals. The old entry is
	 * removed and the new one inserted, and the counts are left as they were.
	 */
	protected void updateRow(long rowRef, byte[] oldData, byte[] newData, TablePage meta,
			ChunkReader reader, String encoding) throws SQLException {
		Index index;
		for (int i = 0; i < indexes.length; i++) {
			index = indexes[i];
			KeyCondition oldKey = IndexPage.buildTypedKeyRecord(1036,
					index, oldData, meta, reader, encoding);
			KeyCondition newKey = IndexPage.buildKeyRecord(index, newData, meta, reader, encoding);
			int j = 0;
			for (j = 0; j < oldKey.values.length; j++) {
				if (!ArrayCopier.valueEquals(oldKey.values[j], newKey.values[j])) {
					break;
				}
			}
			if (j != oldKey.values.length) {
				RecordId rid = new RecordId(index.columnPositions.length);
				index.reset();
				index.page.removeEntry(oldKey, rowRef, rid, index, meta, reader);
				index.page.insertRow(new byte[][] {
				index.makeEntry(newKey, rowRef) }, rid, index, meta, reader);
			}
		}
	}

	/**
	 * The page is taken from the database and marked used in this index's usage map before its
	 * number is returned.
	 */
	protected static int allocatePage(Index index, TablePage meta, ChunkReader reader) throws SQLException {
		int pageNumber = meta.database.allocatePage(reader);
		UsageMappedPage.setPageUsed(pageNumber, true, index.usageMap, meta.database, reader);
		return pageNumber;
	}

	/**
	 * The page is marked free in the index's usage map first, and then written through
	 * writeOwnedPage.
	 */
	protected static void releasePage(IndexPage page, Index index, TablePage meta, ChunkReader reader) throws SQLException {
		UsageMappedPage.setPageUsed(page.pageNumber, false, index.usageMap, meta.database, reader);
		meta.database.writeOwnedPage(page, reader);
	}

	protected boolean containsIndex(String name, String enc) {
		for (int i = 0; i < indexes.length; i++) {
			if (indexes[i].nameFor(enc).equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	protected boolean hasUpdateOrder() {
		return updateOrder != null;
	}

	/**
	 * With uniqueFlag set, indexes with neither bit 2 nor bit 4 are skipped. Any type other than
	 * 51 or 52 throws. Example: a primary key on A, B yields two rows with sequence 1 and 2.
	 */
	protected ObjectArrayList getIndexInfo(String catalog, TablePage meta,
			boolean uniqueFlag, int type, String encoding) throws SQLException {
		ObjectArrayList list = new ObjectArrayList(10);
		for (int i = 0; i < indexes.length; i++) {
			if (uniqueFlag && (indexes[i].getIndexType() & 2) == 0
					&& (indexes[i].getIndexType() & 4) == 0) {
				continue;
			}
			// 52 lists the primary key columns, 51 the columns of every index
			if (type == 52) {
				if ((indexes[i].getIndexType() & 4) != 0) {
					Object[] pk = new Object[6];
					String[] columns = meta.columnNames(indexes[i], encoding);
					pk[5] = indexes[i].nameFor(encoding);
					for (int j = 0; j < columns.length; j++) {
						pk[3] = columns[j];
						pk[4] = new Short((short) (j + 1));
						list.add(pk);
						if (j < columns.length - 1) {
							// The copy is made after adding, so the row already in the list keeps
							// its column while the next one is filled.
							pk = ArrayCopier.copyOf(pk);
						}
					}
				}
			} else if (type == 51) {
				// Rows follow the 13-column JDBC getIndexInfo layout, one for each column of every
				// index, the primary one too, with its 1-based place, name and order in slots 7 to 9.
				Object[] idx = { null, null, null,
						indexes[i].isUnique() ? Boolean.FALSE : Boolean.TRUE,
						catalog,
						indexes[i].nameFor(encoding),
						new Short(DatabaseMetaData.tableIndexOther),
						null, null, null,
						null, null, null };
				String[] columns = meta.columnNames(indexes[i], encoding);
				for (int k = 0; k < columns.length; k++) {
					idx[7] = new Short((short) (k + 1));
					idx[8] = columns[k];
					idx[9] = indexes[i].descending[k] ? "D" : "A";
					list.add(idx);
					if (k < columns.length - 1) {
						idx = ArrayCopier.copyOf(idx);
					}
				}
			} else {
				throw ErrorUtil.create("Internal Error in getIndexInfo: "
						+ type, 393216);
			}
		}
		return list;
	}

	/**
	 * Does nothing when updateOrder is null; otherwise checks the indexes in updateOrder, primary
	 * key first.
	 */
	protected void insertIndexKeys(StatementContext stmt, long rowRef, byte[] oldData,
			byte[] newData, AccessTable table, String encoding) throws SQLException {
		if (updateOrder != null) {
			TablePage tableDef = table.getCurrentState();
			ChunkReader reader = table.getPageAccess();
			for (int i = 0; i < updateOrder.length; i++) {
				insertKey(stmt, updateOrder[i], rowRef, oldData, newData, tableDef, reader,
						encoding);
			}
		}
	}

	/**
	 * Returns without checking when the new key is all null or equals the old row's key. Otherwise
	 * it looks up existing entries with that key and lets a KeyConflictResolver statement supply
	 * the conflicting row ref. It throws when a conflict with another row remains.
	 */
	private void insertKey(StatementContext stmt, int ix, long rowRef, byte[] oldData, byte[] newData,
			TablePage meta, ChunkReader reader, String encoding) throws SQLException {
		Index index = indexes[ix];
		long dupeRowRef = 0;
		KeyCondition keyRecord = IndexPage.buildTypedKeyRecord(1036, index, newData, meta,
				reader, encoding);

		// a key made only of nulls never conflicts
		int c;
		for (c = 0; c < keyRecord.values.length; c++) {
			if (keyRecord.values[c] != null) {
				break;
			}
		}
		if (c == keyRecord.values.length) {
			return;
		}
		if (oldData != null) {
			KeyCondition oldKeyRecord = IndexPage.buildTypedKeyRecord(1036, index,
					oldData, meta, reader, encoding);
			for (c = 0; c < oldKeyRecord.values.length; c++) {
				if (!ArrayCopier.valueEquals(oldKeyRecord.values[c], keyRecord.values[c])) {
					break;
				}
			}
			if (c == oldKeyRecord.values.length) {
				return;
			}
		}
		LongList dupes = new LongList(1L);
		RecordId rid = new RecordId(index.columnPositions.length);
		index.page.findEntries(dupes, keyRecord,
				rid, index, meta, reader);

		if (dupes.size() > 0L) {
			// Only the first match found is considered.
			dupeRowRef = dupes.get(0L);
		}

		if (stmt instanceof KeyConflictResolver) {
			Object id;
			// the shared cursor is positioned on the new row while the key value is built
			synchronized (rowCursor) {
				rowCursor.setRow(rowRef, new RowData(newData));
				id = com.valsalia.data.DataTypes.newValue(index.getIndexType(),
						index.keySize, encoding);
			}
			byte[] data = index.encodeValue(id, encoding);
			dupeRowRef = ((KeyConflictResolver) stmt).resolveConflict(index, dupeRowRef, data,
					id, encoding);
		}
		// Zero means no conflict, and a match on the row being written is not a conflict.
		if (dupeRowRef != 0 && dupeRowRef != rowRef) {
			String info = "";
			// Formatting the key is best effort; if it fails, the error is still raised with the
			// row ref alone.
			try {
				info = ": " + ValueConverter.toStringValue(keyRecord.values, encoding);
			} catch (Exception e) {
				info = "";
			}
			throw ErrorUtil.create("Failed to insert a duplicate key for conflict with row "
					+ dupeRowRef + info, 143360);
		}
	}


	/**
	 * Keeps the indexes in step with a row change: no old bytes is an insert, which is first
	 * checked for duplicate keys; no new bytes is a delete.
	 */
	protected void update(com.valsalia.sql.WriteContext wf, long rowRef, byte[] oldData, byte[] newData,
			AccessTable table, String encoding) throws SQLException {
		TablePage meta = table.getCurrentState();
		ChunkReader reader = table.getPageAccess();
		if (newData == null) {
			deleteRow(rowRef, oldData, meta, reader, encoding);
			return;
		}
		// Duplicate checks run before any index is edited, so a conflict throws while every index
		// still holds its old entries.
		insertIndexKeys(wf instanceof StatementContext ? (StatementContext) wf : null, rowRef, oldData, newData,
				table, encoding);
		if (oldData == null) {
			insertRow(rowRef, newData, meta, reader, encoding);
		} else {
			updateRow(rowRef, oldData, newData, meta, reader, encoding);
		}
	}

	/** The row refs of index number expr in key order, or reversed when dir is false. */
	protected ObjectArrayList createCursor(String tableName, TablePage meta, boolean dir, int expr, String encoding)
			throws SQLException {
		Index index = indexes[expr];
		LongList refs = new LongList();
		// The condition has no key columns, no values and one empty key. The refs findEntries
		// collects are boxed into the list, which is reversed when dir is false.
		KeyCondition all = new KeyCondition(1033, new int[0], new Object[0], index.getCompareOptions());
		all.keys = new byte[][] {new byte[0]};
		index.page.findEntries(refs, all, new RecordId(index.columnPositions.length), index, meta,
				table(meta));
		ObjectArrayList list = new ObjectArrayList((int) refs.size());
		for (long i = 0; i < refs.size(); i++) {
			list.add(Long.valueOf(refs.get(i)));
		}
		if (!dir) {
			list.reverse();
		}
		return list;
	}

	/**
	 * Gives createCursor the page store taken from the database's file handle.
	 */
	private static ChunkReader table(TablePage meta) throws SQLException {
		return meta.database.fileHandle.getPageStore();
	}
}
