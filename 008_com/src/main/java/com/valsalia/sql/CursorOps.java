package com.valsalia.sql;

import java.sql.SQLException;

/**
 * What a query does with its open table cursors as a whole.
 */
final class CursorOps {

	private CursorOps() {
	}

	/**
	 * Releases every cursor of the array in the given order; one that fails to release does not keep
	 * the others open.
	 */
	static void closeAll(BaseTable[] cursors, int order) {
		for (int i = 0; i < cursors.length; i++) {
			if (cursors[i] != null) {
				try {
					cursors[i].release(order);
				} catch (SQLException e) {
					// the cursor is given up all the same
				}
			}
		}
	}

	/**
	 * The table a condition's sorted column codes belong to: the one table code they name, -2147483542
	 * where they name more than one, -2147483543 for a subquery, -2147483545 where they name none, and
	 * -2147483541 for one table after the outer-reference code -2147483546 (which sorts first).
	 */
	static int getTableIndex(int[] columns) {
		boolean outer = false;
		int pos = 0;
		if (columns[0] == -2147483546) {
			outer = true;
			if (++pos >= columns.length)
				return -2147483545;
		}
		if (columns[pos] == -2147483544) {
			if (++pos >= columns.length)
				return -2147483544;
		} else if (columns[pos] == -2147483543) {
			return -2147483543;
		}
		if (columns[pos] == -2147483545)
			return -2147483545;
		if (columns.length - 1 > pos)
			return -2147483542;
		if (outer)
			return -2147483541;
		return columns[pos];
	}

	/** The column codes of a list as the sorted array getTableIndex reads. */
	static int[] pack(com.dorlafen.global.IntList columns) {
		int[] packed = columns.toIntArray();
		java.util.Arrays.sort(packed);
		return packed;
	}
	/**
	 * The rows of source that other holds too, in source's order and in source's form (row ids, or
	 * the row keys a FilteredResult lists), under the key of the narrowed query: a condition run as
	 * its own query over a large source (AbstractTable, ChangeTrackingTable, BufferedResultSet).
	 */
	static ResultRows combine(String key, int order, ResultRows source, ResultRows other) {
		com.dorlafen.global.LongArrayList taken = new com.dorlafen.global.LongArrayList();
		other.copyTo(taken);
		taken.sort();
		com.dorlafen.global.LongArrayList ids = new com.dorlafen.global.LongArrayList();
		com.dorlafen.global.ObjectArrayList keys = new com.dorlafen.global.ObjectArrayList();
		com.dorlafen.global.MutableInt position = new com.dorlafen.global.MutableInt();
		source.seek(position);
		while (source.advance(position)) {
			long id = source.readPosition(position);
			if (taken.binarySearch(id) >= 0) {
				ids.onValue(id);
				keys.append(source.read(position));
			}
		}
		if (source instanceof FilteredResult)
			return new FilteredResult(key, keys, source.source);
		return new ScanResult(key, ids, source.source);
	}

	/**
	 * Writes an index's rows into the index file of the name, the table's current row held the while:
	 * each row id from the first to the count of rows given is handed to the writer (KeyedRowSource's
	 * bulk insert, which takes the counts from the index).
	 */
	static void bulkInsert(RowSource current, Object table, String file, RowWriter writer, CachedTable index,
			int blocks, long rows, com.dorlafen.io.ConnectionSettings settings) throws SQLException {
		synchronized (current) {
			for (long row = 1; row <= rows; row++)
				writer.write(com.dorlafen.global.ValueConverter.boxLong(row), settings, settings.charsetName);
		}
	}

	/** The same writing over the index's key columns and pages (QueryExecutor's bulk insert). */
	static void execute(RowSource current, Object table, String file, RowWriter writer, CachedTable index,
			String[] columns, int pageSize, com.dorlafen.io.ConnectionSettings settings) throws SQLException {
		bulkInsert(current, table, file, writer, index, index.getBlockCount(), index.getRowCount(), settings);
	}

	/**
	 * Checks that an index's key expression (or its filter) can be written into its header in the charset: text the
	 * charset can't hold fails.
	 */
	static void validate(Object expression, int mode, Object context, String encoding) throws SQLException {
		java.nio.charset.Charset charset = encoding == null ? java.nio.charset.Charset.defaultCharset()
				: java.nio.charset.Charset.forName(encoding);
		if (!charset.newEncoder().canEncode(String.valueOf(expression)))
			throw com.dorlafen.global.SqlErrors.create("The expression " + expression + " can't be written in " + charset
					+ ".", 139264);
	}
}
