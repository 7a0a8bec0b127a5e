package com.valsalia.sql;

import com.valsalia.expr.ExternalSorter;
import com.valsalia.global.IntList;
import com.valsalia.global.RowCache;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A node of an index file's key tree (in no file), named by IndexFile, which keeps the root of
 * each index and caches nodes by page number, by the index set and the text table, which look
 * keys up, insert, delete, load sorted entries and write nodes back, and by IndexedTable, which
 * writes a new index file's first node header. The layout of an index file's pages is in no file
 * of this release and nothing in it writes one: a node knows its index (tree) and page, and each
 * operation on the pages stops with an error that names this gap, so a table with an index file
 * stops when it opens its indexes. Tables without index files, which is every table this release
 * can make, never reach it.
 */
public class IndexNode extends com.valsalia.global.CacheValue {
	/** The index file whose tree this node belongs to. */
	protected final IndexFile tree;
	/** The page the node stands on. */
	protected int pageNo;

	public IndexNode(IndexFile tree) {
		this.tree = tree;
	}

	private static SQLException noLayout() {
		return SQLState.SQLException("Not supported: the page layout of index files is not in this release", 0x42000);
	}

	public IntList readAllRecords() throws SQLException {
		throw noLayout();
	}

	public RowCache readAllValues() throws SQLException {
		throw noLayout();
	}

	public int findNode(byte[][] key) throws SQLException {
		throw noLayout();
	}

	public boolean insert(byte[][] key, int recordNumber) throws SQLException {
		throw noLayout();
	}

	public boolean deleteKey(byte[][] key, int recordNumber) throws SQLException {
		throw noLayout();
	}

	public void writeBack() throws SQLException {
		throw noLayout();
	}

	public void load(ExternalSorter sorted) throws SQLException {
		throw noLayout();
	}

	public void search(Object result, Object condition, byte[][] key) throws SQLException {
		throw noLayout();
	}

	public void scanMatching(java.util.function.IntConsumer consumer, Object condition, byte[][] key)
			throws SQLException {
		throw noLayout();
	}

	public static void initHeader(byte[] header, int type, int left, int free, int previous, int next,
			int keyBits, int recordBytes) throws SQLException {
		throw noLayout();
	}

	/** The bits that hold a number up to max: 1 for 0 or 1, 8 for 255. */
	public static int bitsNeeded(int max) {
		return Math.max(1, 32 - Integer.numberOfLeadingZeros(max));
	}
}
