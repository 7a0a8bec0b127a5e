package com.valsalia.sql.access;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.collection.IntVector;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.sql.CachedTable;
import com.valsalia.sql.RowCodec;
import com.valsalia.sql.RowKeyEncoder;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The indexes of an Access table (TableDefPage reads them from its definition page): their
 * definitions, each index's root page its searches start from, and the upkeep of their entries as
 * the table's rows are stored, removed and changed, as the sibling release keeps a table's index
 * set (047 PageUtil). An index page is owned in its index's usage map as a data page is in its
 * column's, and goes back to the database when released.
 */
class Relationships {
	/** The table's index definitions, in definition order. */
	IndexDef[] indexes;
	/** The same indexes as the engine plans conditions over them (AccessTable.getIndexAt). */
	IndexDef[] columns;
	/** Each index's root page. */
	IndexPage[] filters;
	/**
	 * The primary-key index, which other tables' foreign keys refer to (AccessTable reads the
	 * exported keys only when there is one); null when the table has none.
	 */
	IndexDef keyLinks;

	Relationships(IndexDef[] indexes, TableDefPage table, AbstractStore store) throws SQLException {
		this.indexes = indexes;
		this.columns = indexes;
		filters = new IndexPage[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			filters[i] = AccessDatabase.readIndexPage(indexes[i].rootRef, table, table, store);
			if (indexes[i].indexType == 4 && keyLinks == null)
				keyLinks = indexes[i];
		}
	}

	/** Names each index's key after the table that opens it (AccessTable, before its columns' defaults). */
	void bindTable(AccessTable table, String tableName) {
		for (int i = 0; i < indexes.length; i++)
			indexes[i].bindTable(tableName);
	}

	/**
	 * Refuses a row whose key a unique or primary-key index already holds for another row, as
	 * AccessTable checks a row before it stores, changes or restores it (no new bytes, a removal,
	 * needs no check): the row's key in each such index (unless it is unchanged or holds a null)
	 * is looked up there, and an entry of another row than rowId is a duplicate.
	 */
	void applyIndexChange(CachedTable statement, byte[] rowId, byte[] oldRow, byte[] newRow,
			AccessTable table, int flags, String charset) throws SQLException {
		if (newRow == null)
			return;
		TableDefPage definition = table.getHandle();
		AbstractStore store = table.getBufferPool();
		for (int i = 0; i < indexes.length; i++) {
			IndexDef index = indexes[i];
			if (!index.isUnique())
				continue;
			Object[] values = new Object[index.columnNumbers.length];
			boolean hasNull = false;
			for (int k = 0; k < values.length; k++) {
				values[k] = DataPage.readField(definition.columns[index.columnNumbers[k]], newRow, 0,
						newRow.length, definition, store);
				hasNull |= values[k] == null;
			}
			if (hasNull)
				continue;
			byte[] key = IndexPage.buildRowKey(index, newRow, definition, store, charset);
			if (oldRow != null
					&& java.util.Arrays.equals(key, IndexPage.buildRowKey(index, oldRow, definition, store, charset)))
				continue;
			IntVector found = new IntVector(2);
			int[] allColumns = new int[index.columnNumbers.length];
			for (int k = 0; k < allColumns.length; k++)
				allColumns[k] = k;
			RowKeyEncoder search = new RowKeyEncoder(1036, allColumns, values);
			search.keyBytes = new byte[][] { key };
			filters[i].filter(found, search, new ValueBuffer(allColumns.length), index, definition, store);
			for (int k = 0; k < found.size(); k++)
				if (rowId == null || !java.util.Arrays.equals(found.get(k), rowId))
					throw ErrorFactory.create("Failed to insert a duplicate key for conflict with record "
							+ ByteArrayUtil.toHexString(found.get(k)), 143360);
		}
	}

	/**
	 * Whether an index search can find rows for a condition (AccessTable.checkIndex, before the
	 * index is read): not when a value it gives is null, or a list of values (IN, the bounds of
	 * BETWEEN) has none but nulls, as a comparison with null matches no row.
	 */
	static boolean validateIndex(RowCodec codec, TableDefPage table, IndexDef index, String charset) {
		for (int i = 0; i < codec.params.length; i++) {
			Object value = codec.params[i];
			if (value == null)
				return false;
			if (value instanceof Object[]) {
				boolean any = false;
				for (Object part : (Object[]) value)
					any |= part != null;
				if (!any)
					return false;
			}
		}
		return true;
	}

	/**
	 * Adds a stored row's entries to the indexes (TableDefPage, as it writes a row): in each index
	 * the row's key followed by its pointer (a 3-byte page number, most significant first, and the
	 * row), inserted from the index's root page.
	 */
	void writeRecordValues(byte[] ref, byte[] row, TableDefPage table, AbstractStore store,
			String charset) throws SQLException {
		for (int i = 0; i < indexes.length; i++) {
			IndexDef set = indexes[i];
			byte[] key = IndexPage.buildRowKey(set, row, table, store, charset);
			byte[] entry = java.util.Arrays.copyOf(key, key.length + 4);
			System.arraycopy(ref, 0, entry, key.length, 4);
			filters[i].insertKey(new byte[][] { entry }, new ValueBuffer(set.columnNumbers.length), set, table,
					store);
		}
	}

	/**
	 * Fills index i with the entries of the table's stored rows, in row order (SharedAccessFile, as
	 * it rebuilds an index from an empty root).
	 */
	void updateIndex(int i, TableDefPage table, AbstractStore store, String charset) throws SQLException {
		IndexDef set = indexes[i];
		for (byte[] ref = table.readRecordBytes(TableDefPage.emptyBytes, 1, store); ref != TableDefPage.nullRef;
				ref = table.readRecordBytes(ref, 1, store)) {
			byte[] row = DataPage.readRowData(TableDefPage.readPageNumber(ref), TableDefPage.readPageOffset(ref),
					table.pageFile, store);
			byte[] key = IndexPage.buildRowKey(set, row, table, store, charset);
			byte[] entry = java.util.Arrays.copyOf(key, key.length + 4);
			System.arraycopy(ref, 0, entry, key.length, 4);
			filters[i].insertKey(new byte[][] { entry }, new ValueBuffer(set.columnNumbers.length), set, table, store);
		}
	}

	/** Takes a removed row's entries out of the indexes: the entry of its key that points at it. */
	void readRecordValues(byte[] ref, byte[] row, TableDefPage table, AbstractStore store,
			String charset) throws SQLException {
		for (int i = 0; i < indexes.length; i++) {
			IndexDef set = indexes[i];
			filters[i].findAndInsert(new byte[][] { IndexPage.buildRowKey(set, row, table, store, charset) }, 1036,
					ref, new ValueBuffer(set.columnNumbers.length), set, table, store);
		}
	}

	/** Moves a changed row's entries: those of its old bytes out, those of its new bytes in. */
	void updateRecordValues(byte[] ref, byte[] oldRow, byte[] newRow, TableDefPage table,
			AbstractStore store, String charset) throws SQLException {
		readRecordValues(ref, oldRow, table, store, charset);
		writeRecordValues(ref, newRow, table, store, charset);
	}

	/** Takes a new page from the database and marks it owned by the index. */
	static int allocateUsagePage(IndexDef set, TableDefPage table, AbstractStore store)
			throws SQLException {
		int page = table.pageFile.allocatePage(store);
		PageMap.updateMap(page, true, set.pageMap, table.pageFile, store);
		return page;
	}

	/** Drops an emptied index page from the index's usage map and gives it back to the database. */
	static void releaseUsage(IndexPage page, IndexDef set, TableDefPage table, AbstractStore store)
			throws SQLException {
		PageMap.updateMap(page.pageNumber, false, set.pageMap, table.pageFile, store);
		table.pageFile.freePage(page, store);
	}

	/**
	 * The bytes of key column i's value as an index entry holds them after the column's flag
	 * byte, ascending (a descending column's are inverted by the caller); null for a null value.
	 * Integers are big-endian with the sign bit flipped, currency as its ten-thousandths; floating
	 * point values and dates (days since 1899-12-30, as a row stores them) big-endian with every
	 * bit inverted when negative, else the sign bit flipped; a byte as it is. A text key is made
	 * of the sort order's weights, whose table is in no file of this release, so it (and a type
	 * no rule here is given for) stops with SQLFeatureNotSupportedException.
	 */
	static byte[] encodeKeyPart(int op, IndexDef set, int i, Object value, String charset) throws SQLException {
		if (value == null)
			return null;
		Column column = set.table.columns[set.columnNumbers[i]];
		switch (column.getSqlType()) {
		case Types.TINYINT:
		case Types.BIT:
		case Types.BOOLEAN:
		case 1116:
			return new byte[] { (byte) Equality.toInt(value, charset) };
		case Types.SMALLINT:
			return signFlipped(Equality.toShort(value, charset), 2);
		case Types.INTEGER:
		case 1118:
			return signFlipped(Equality.toInt(value, charset), 4);
		case Types.BIGINT:
			return signFlipped(Equality.toLong(value, charset), 8);
		case 1112:
			return signFlipped(Equality.toLongBits(value, charset), 8);
		case Types.REAL:
			return floatOrdered(Float.floatToIntBits(Equality.toFloat(value, charset)), 4);
		case Types.DOUBLE:
			return floatOrdered(Double.doubleToLongBits(Equality.toDouble(value, charset, null)), 8);
		case Types.TIMESTAMP: {
			java.util.Date date = Equality.toDate(value, charset, null);
			long millis = DateUtil.toMillis(date);
			double days = date instanceof java.sql.Time ? (double) (millis % 86400000L) / 8.64E7D
					: (double) (millis + 2209161600000L) / 8.64E7D;
			return floatOrdered(Double.doubleToLongBits(days), 8);
		}
		default:
			throw new java.sql.SQLFeatureNotSupportedException("An index key on column " + column.getStringValue()
					+ " of type " + com.valsalia.sql.Column.getTypeName(column.getSqlType())
					+ " needs the sort order's weight table, which is not in this release");
		}
	}

	private static byte[] bigEndian(long bits, int length) {
		byte[] bytes = new byte[length];
		for (int k = length - 1; k >= 0; k--, bits >>>= 8)
			bytes[k] = (byte) bits;
		return bytes;
	}

	private static byte[] signFlipped(long value, int length) {
		byte[] bytes = bigEndian(value, length);
		bytes[0] ^= (byte) 0x80;
		return bytes;
	}

	private static byte[] floatOrdered(long bits, int length) {
		byte[] bytes = bigEndian(bits, length);
		if (bytes[0] < 0) {
			for (int k = 0; k < length; k++)
				bytes[k] = (byte) ~bytes[k];
		} else
			bytes[0] ^= (byte) 0x80;
		return bytes;
	}
}
