/*
 * Opens the index files that sit beside a fixed-width text table, reports them as JDBC index and
 * primary-key metadata rows, creates new index files, rebuilds existing ones, and checks new or
 * changed rows against their keys. openIndexSet finds the companion files, and the constructor
 * opens each one through FileOpener, reads its IndexFile entries into pages and binds each key
 * expression to the shared lockTarget row buffer. Entries flagged 4 or 2 go into indexList, which
 * insertEntries walks to reject duplicate keys. selectIndexes and readsColumn decide which indexes
 * a record update touches. fileHandles, locks and pages share one slot per index file.
 */
package com.valsalia.sql.text;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.MemoryStorage;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.ResourceHandle;
import com.valsalia.sql.BaseRecordSet;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.BufferedRecordSet;
import com.valsalia.sql.FileContext;
import com.valsalia.sql.HandleTable;
import com.valsalia.sql.IndexCatalog;
import com.valsalia.sql.IndexColumn;
import com.valsalia.sql.IndexFile;
import com.valsalia.sql.IndexMaintainer;
import com.valsalia.sql.common.SqlTypes;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The index files of a text table and the maintenance of their keys.
 */
public class TextIndexSet extends BaseTable {
	/**
	 * Entries flagged 4 sit at the front and entries flagged 2 follow in file order. An entry with
	 * neither flag is never checked by insertEntries.
	 */
	private ObjectList indexList = new ObjectList(2); // --- indexes checked for duplicate keys ---

	/**
	 * Builds metadata rows from every entry of every file. Mode 51 gives one describeIndex row per
	 * entry without flag 4, and mode 52 gives one primary-key row per entry with flag 4. With
	 * memory set, an entry carrying neither flag 2 nor flag 4 is skipped before the mode is looked
	 * at. Any other mode throws, but only once an entry reaches the switch, so a set with no
	 * visible entries returns an empty list.
	 */
	protected ObjectList getIndexInfo(int mode, boolean memory) throws SQLException {
		final int c = pages.length;
		ObjectList list = new ObjectList(c * 4);
		for (int b = 0; b < pages.length; b++) {
			for (int k = 0; k < pages[b].length; k++) {
				if (memory && ((pages[b][k].flags & 2) == 0)
					&& ((pages[b][k].flags & 4) == 0)) {
					continue;
				}
				switch (mode) {
					case 51 : // --- index info rows ---
						if ((pages[b][k].flags & 4) == 0) {
							list.add(describeIndex(pages[b][k]));
						}
						break;
					case 52 : // --- primary key rows ---
						if ((pages[b][k].flags & 4) != 0) {
							// The six slots follow the order of DatabaseMetaData.getPrimaryKeys;
							// the catalog, schema and table slots 0 to 2 stay null here.
							Object[] s = new Object[6];
							s[3] = pages[b][k].expression.toString(); // --- COLUMN_NAME ---
							s[4] = new Short((short)pages[b][k].position); // --- KEY_SEQ ---
							s[5] = pages[b][k].getKey(null); // --- PK_NAME ---
							list.add(s);
						}
						break;
					default :
						throw ErrorFactory.create("Internal Error in getIndexInfo: "
								+ mode, 393216);
				}
			}
		}
		return list;
	}

	/**
	 * Lays out one row in the 0-based column order of DatabaseMetaData.getIndexInfo, so slot 3 is
	 * NON_UNIQUE. Slots 0 to 2 (catalog, schema, table) and 10 to 11 (cardinality, pages) stay
	 * null.
	 */
	static final private Object[] describeIndex(IndexFile index) throws SQLException {
		final int k = 13;
		Object[] objs = new Object[k];
		// NON_UNIQUE is the inverse of isUnique.
		objs[3] = index.isUnique() ? Boolean.FALSE : Boolean.TRUE; // --- NON_UNIQUE ---
		objs[4] = index.getIndexFile() + ""; // --- INDEX_QUALIFIER ---
		objs[5] = index.getKey(null); // --- INDEX_NAME ---
		objs[6] = new Short(DatabaseMetaData.tableIndexOther);
		objs[7] = new Short((short)index.position); // --- ORDINAL_POSITION ---
		objs[8] = index.expression.toString(); // --- COLUMN_NAME ---
		// ASC_OR_DESC: a true first nullable flag gives "D", anything else gives "A".
		objs[9] = (index.nullable[0] ? "D" : "A");
		objs[12] = index.collation; // --- FILTER_CONDITION ---
		return objs;
	}

	/**
	 * Gives the fixed key width in bytes for a SQL type; 0 means the width varies, and createIndex
	 * then takes it from the expression's object size. An unlisted type throws, so createIndex
	 * refuses a key of that type. For example, INTEGER and TINYINT both take 4 and DATE takes 8.
	 */
	static final private int getKeyLength(int sqlType) throws SQLException {
		switch (sqlType) {
			case Types.BIT :
				return 1;
			case Types.TINYINT :
			case Types.INTEGER :
			case Types.SMALLINT :
				return 4;
			case Types.BIGINT :
			case Types.NUMERIC :
			case Types.DECIMAL :
			case Types.FLOAT :
			case Types.REAL :
			case Types.DOUBLE :
			case Types.DATE :
			case Types.TIME :
			case Types.TIMESTAMP :
				return 8;
			case Types.LONGVARBINARY :
			case Types.VARBINARY :
			case Types.BINARY :
			case Types.LONGVARCHAR :
			case Types.CHAR :
			case Types.VARCHAR :
				return 0; // --- length taken from the expression ---
			case 1115 :
				return 2;
			default :
				throw ErrorFactory.create("Failed to get key length for data type: "
						+ sqlType + ".", 139264);
		}
	}

	protected synchronized void setCacheSize(int cache) throws SQLException {
		// locks is created in the constructor with the same length as fileHandles. Each index
		// file takes the table's new access mode, as its LOB file does (LargeObjectFile.setMode).
		for (int b = 0; b < fileHandles.length; b++) {
			locks[b].changeMode(cache);
		}
	}

	/**
	 * The three arrays are sized to the file count before any file opens, so a failure partway
	 * through leaves the later slots null.
	 */
	protected TextIndexSet(FixedWidthTextTable table, HandleTable open, FileNode[] confirmed,
			int openMode, int lockMode, OpenOptions p) throws SQLException {
		lockTarget = new FileContext(table);
		this.fileHandles = confirmed;
		locks = new ChunkBuffer[confirmed.length];
		this.pages = new IndexFile[confirmed.length][];
		try {
			openIndexes(table, open, openMode, lockMode, p);
		} catch (SQLException se) {
			close();
			throw se;
		}
	}

	private void openIndexes(FixedWidthTextTable table, HandleTable open, int openMode,
			int lockMode, OpenOptions p) throws SQLException {
		// For each file: open it, read its entries and bind each expression to this set. Each
		// entry is then filed in pendingRows (every index, as BaseTable keeps their keys), in
		// indexList and, when one is given, in the open map keyed by the expression text.
		for (int i = 0; i < fileHandles.length; i++) {
			locks[i] = FileOpener.open(fileHandles[i],
					openMode, lockMode, p, 2048);
			pages[i] = IndexFile.openTables(locks[i], p.encoding);
			for (int j = 0; j < pages[i].length; j++) {
				IndexMaintainer.bindExpression(lockTarget, table, fileHandles[i].toString(),
						this, pages[i][j], pages[i][j].expression, pages[i][j].defaultValue);
				pendingRows.add(pages[i][j]);
				// A flag-4 entry goes to the front of indexList so its duplicate check runs first.
				// For a file holding A (flag 2) and then B (flag 4), indexList ends as B, A.
				if ((pages[i][j].flags & 4) != 0) {
					indexList.insert(0, pages[i][j]); // --- first ---
				} else {
					if ((pages[i][j].flags & 2) != 0) {
						indexList.add(pages[i][j]);
					}
				}
				if (open != null) {
					open.put(
							ExprUtil.appendSql(new StringBuffer(), pages[i][j].expression)
									.toString(), pages[i][j]);
				}
			}
		}
	}

	/**
	 * Returns null, not an empty set, in three cases: for a virtual table, for a table stored in
	 * MemoryStorage, or when no companion index file is found. Callers must test for null.
	 */
	static final protected TextIndexSet openIndexSet(FixedWidthTextTable table4,
			HandleTable open, int openMode, int lockMode, OpenOptions p) throws SQLException {
		ObjectList allIndexFiles = new ObjectList();
		if (!table4.isVirtual() && !(table4.getTableFile() instanceof MemoryStorage)) {
			TextTable.collectCompanionFiles(allIndexFiles, table4.getTableFile(), lockMode, p, false);
		}
		if (allIndexFiles.size() == 0) { // --- no index files ---
			return null;
		}
		FileNode[] fileHandles = new FileNode[allIndexFiles.size()];
		allIndexFiles.copyInto(fileHandles);
		return new TextIndexSet(table4, open, fileHandles, openMode, lockMode, p);
	}

	/**
	 * Rebuilds every index file of the table when the list is null, or only the named files
	 * otherwise, and returns how many files it rebuilt. With no index set, a null list returns 0
	 * but a named list throws. Each name is resolved as a sibling of each index file and matched
	 * by equality. For files a.tnx and b.tnx and the list ["b.tnx"], reindexed becomes {1} and the
	 * result is 1. A name that matches no file throws before any rebuild starts.
	 */
	static final protected int reindex(FixedWidthTextTable table4, String table, ObjectList filenameToReindex,
			int openMode, int lockMode, OpenOptions p) throws SQLException {
		int[] reindexed;
		TextIndexSet tis = table4.getIndexSet(p);
		if (tis == null || tis.fileHandles.length == 0) {
			if (filenameToReindex == null) {
				return 0;
			}
			throw ErrorFactory.create(
					"Failed to reindex " + table + " because it hasn't any index files.",
					393216);
		}
		FileNode[] indexesToReindex;
		if (filenameToReindex == null) {
			reindexed = new int[tis.fileHandles.length];
			indexesToReindex = new FileNode[reindexed.length];
			for (int i = 0; i < reindexed.length; i++) {
				reindexed[i] = i;
				indexesToReindex[i] = tis.fileHandles[i];
			}
		} else { // --- ensure all are right ---
			reindexed = new int[filenameToReindex.size()];
			indexesToReindex = new FileNode[reindexed.length];
			for (int i = 0; i < filenameToReindex.size(); i++) {
				int j, len;
				for (j = 0, len = tis.fileHandles.length; j < len; j++) {
					if (tis.fileHandles[j].equals(tis.fileHandles[j].getSibling(
							(String)filenameToReindex.get(i), null))) {
						reindexed[i] = j;
						indexesToReindex[i] = tis.fileHandles[j];
						break;
					}
				}
				if (j >= len) {
					throw ErrorFactory.create("Failed to reindex "
							+ filenameToReindex.get(i) + " because it isn't an index file of "
							+ table + ".", 393216);
				}
			}
		}
		// The table's lock moves from the caller's mode to mode 1 and its access mode is upgraded
		// to 1 for the rebuild, then the lock moves back to the caller's mode.
		table4.setState(1);
		try {
			table4.upgradeAccessMode(1);
			table4.reindexAll(indexesToReindex, lockMode, p);
		} finally {
			table4.setState(openMode);
		}
		return reindexed.length;
	}

	/**
	 * Creates one index file beside the table, lists it in the table's tns catalog and passes only
	 * that file to reindexAll. Returns 0 when nothing is made: for a virtual or in-memory table,
	 * or for an existing file with ifNotExists set. Otherwise it returns 1 plus whatever
	 * IndexCatalog.appendEntries returns.
	 */
	static final protected int createIndex(boolean ifNotExists, TextTable parentTable,
		String filename, boolean unique, IndexColumn[] cols, int lockMode, OpenOptions p)
		throws SQLException {
		FixedWidthTextTable table = parentTable.getTable();
		if (table.isVirtual() || table.getTableFile() instanceof MemoryStorage) {
			return 0;
		} else if (filename == null) {
			// A single-column index is named after the column key. A key whose fourth-last
			// character is '.' is taken as already carrying an extension, so "price" becomes
			// "price.tnx" while "price.abc" stays as it is.
			if (cols.length == 1) {
				filename = cols[0].getKey(p.encoding);
				if ((filename.length() >= 5)
					&& (filename.charAt(filename.length() - 4) == '.')) {
					// use the field name for index name
				} else {
					filename += ".tnx";
				}
			} else {
				filename = parentTable.getTableName() + ".tnx";
			}
		} else {
			// An explicit name gets .tnx unless its last dot sits exactly four from the end and
			// the name has at least five characters. So "idx" becomes "idx.tnx", "a.b" becomes
			// "a.b.tnx", and "data.ndx" stays as it is.
			if ((filename.lastIndexOf('.') != (filename.length() - 4))
				|| (filename.length() < 5)) {
				filename += ".tnx";
			}
		}
		FileNode indexNode = table.getTableFile().getSibling(filename, null);
		if (indexNode.exists()) { // --- error if exists ---
			if (ifNotExists) {
				return 0;
			}
			throw ErrorFactory.create("Failed to create index " + indexNode
										 + " because it exists.", 274193);
		}
		{ // --- validate by creating expression ---
			// Every key is checked before FileOpener.create runs. A column arriving with keyLength
			// 0 is compiled and bound to the table here, and its width comes from the SQL type of
			// its expression.
			for (int i = 0; i < cols.length; i++) {
				if (cols[i].keyLength == 0) {
					cols[i].compileExpression();
					IndexMaintainer.bindExpression(null, table, filename, null, null,
									  cols[i].expression, cols[i].defaultValue);
					int t = SqlTypes.getSqlType(cols[i].expression);
					cols[i].keyLength = getKeyLength(t);
					if (cols[i].keyLength == 0) {
						// Variable-width types (character and binary) take the expression's own
						// object size.
						cols[i].keyLength = ExprUtil.getObjectSize(cols[i].expression, 1);
					}
				}
				// The 100-byte limit applies to each column on its own. A key whose length works
				// out to 120 fails here, while an INTEGER key of 4 passes.
				if (cols[i].keyLength > 100) {
					throw ErrorFactory.create("Failed to create index " + indexNode
										 + " because the length of " + cols[i].expression + " expression is "
										 + cols[i].keyLength + " and beyond 100"
										 + " bytes limitation.", 139264);
				}
			}
		}
		int c = 0;
		FileOpener.create(indexNode, null, lockMode, p);
		// The empty file is reopened so IndexFile.createTable can lay out the index definition in
		// it; the buffer is closed even if that fails.
		ChunkBuffer buf = FileOpener.open(indexNode, 0, lockMode, p);
		try {
			IndexFile.createTable(buf, unique, cols, p.encoding);
		} finally {
			buf.close();
		}
		c++;
		ObjectList fullPath = new ObjectList(10);
		fullPath.add(indexNode);
		// The new file is appended to the catalog file that has the table's name with extension
		// tns, and the count it returns is added to c.
		c += IndexCatalog.appendEntries(fullPath, table.getTableFile().withExtension("tns"),
						lockMode, null);
		FileNode[] reindex = new FileNode[1];
		reindex[0] = indexNode; // --- only create new one ---
		// On failure, the error is rethrown with the index path in its message and the original
		// exception as cause.
		try {
			table.reindexAll(reindex, lockMode, p);
		} catch (SQLException se) {
			SQLException se2 = ErrorFactory.create(
					"Failed to create index " + indexNode + " because " + se.getMessage(), se);
			throw se2;
		}
		return c;
	}

	/**
	 * The indexes whose key reads one of the record's columns (and, with filters, those whose
	 * filter reads one), as a record update keeps only their keys (BaseTable.updateAllRecords).
	 */
	protected ObjectList selectIndexes(FixedWidthTextTable table, int[] columns, boolean filters) {
		ObjectList selected = new ObjectList(pendingRows.size());
		for (int i = 0; i < pendingRows.size(); i++) {
			IndexFile index = (IndexFile) pendingRows.get(i);
			// && binds tighter than ||, so the filter expression is read only when filters is
			// true.
			if (readsColumn(index.expression, columns) || filters && readsColumn(index.defaultValue, columns))
				selected.add(index);
		}
		return selected;
	}

	/** Whether an expression bound to the table's columns (IndexMaintainer.bindExpression) reads one of them. */
	private static boolean readsColumn(Object e, int[] columns) {
		// Walks the bound expression tree; a TextIndexEntry leaf matches when its column's scale
		// equals one of the given numbers. For a key bound as a BinaryValue whose left operand is
		// the entry for column 3, columns {3} gives true and {1, 2} gives false. Any other node
		// type, such as a literal, counts as reading nothing.
		if (e instanceof Object[]) {
			for (int i = 0; i < ((Object[]) e).length; i++)
				if (readsColumn(((Object[]) e)[i], columns))
					return true;
		} else if (e instanceof TextIndexEntry) {
			for (int i = 0; i < columns.length; i++)
				if (columns[i] == ((TextIndexEntry) e).context.scale)
					return true;
		} else if (e instanceof com.valsalia.aggregate.NamedExpression) {
			return readsColumn(((com.valsalia.aggregate.NamedExpression) e).getTarget(), columns);
		} else if (e instanceof com.valsalia.aggregate.BinaryValue) {
			return readsColumn(((com.valsalia.aggregate.BinaryValue) e).left, columns)
					|| readsColumn(((com.valsalia.aggregate.BinaryValue) e).right, columns);
		} else if (e instanceof com.valsalia.aggregate.ArrayValue) {
			return readsColumn(((com.valsalia.aggregate.ArrayValue) e).operand, columns);
		} else if (e instanceof com.valsalia.aggregate.CompositeValue) {
			return readsColumn(((com.valsalia.aggregate.CompositeValue) e).operands, columns);
		} else if (e instanceof com.valsalia.aggregate.IndexedValue) {
			return readsColumn(((com.valsalia.aggregate.IndexedValue) e).arguments, columns);
		}
		return false;
	}

	/**
	 * Runs insertEntry's duplicate check for each index in indexList, flag-4 entries first. The
	 * first conflict throws and stops the loop, so later indexes go unchecked. oldData is null for
	 * an insert and holds the previous row for an update.
	 */
	protected void insertEntries(BaseRecordSet rs, int record, byte[] oldData, int oldOffset, int oldLength,
			byte[] newData, int newOffset, int newLength, int mode, int openMode, String characterEncoding) throws SQLException {
		for (int i = 0; i < indexList.size(); i++) {
			insertEntry(rs, (IndexFile)indexList.get(i), record,
						oldData, oldOffset, oldLength, newData, newOffset, newLength, mode, openMode, characterEncoding);
		}
	}

	/**
	 * Only detects a key conflict: it evaluates the new key against the row loaded into
	 * lockTarget, looks that key up with index.locate and throws when another record holds it.
	 * Nothing here writes the key. The index lock is released in finally, including on the early
	 * returns.
	 */
	private void insertEntry(BaseRecordSet rs, IndexFile index, int record, byte[] oldData, int oldOffset, int oldLength,
			byte[] newData, int newOffset, int newLength, int mode, int openMode, String characterEncoding) throws SQLException {
		ResourceHandle rh = index.lockIndex(false, openMode);
		try {
			Object newKey;
			// lockTarget is one shared row buffer. Loading a row and evaluating against it must
			// stay under the same lock, or another thread could load a row in between.
			synchronized (lockTarget) {
				lockTarget.setKey(record, newData, newOffset, newLength);
				// A row that fails the index's filter has no entry in that index, so there is
				// nothing to check.
				if (index.defaultValue != null) { // filtered index
					if (!ExprUtil.isTrue(index.defaultValue, mode, characterEncoding)) {
						return;
					}
				}
				newKey = ExprUtil.evaluate(index.expression, mode, characterEncoding);
			}
			// newKey is already evaluated, so reloading lockTarget with the old row cannot disturb
			// it.
			if (oldData != null) { // --- update ---
				synchronized (lockTarget) {
					lockTarget.setKey(record, oldData, oldOffset, oldLength);
					// --- nothing to check when the old row was indexed with an equal key ---
					if ((index.defaultValue == null || ExprUtil.isTrue(index.defaultValue, mode, characterEncoding))
							&& TypeConverter.valuesEqual(newKey,
									ExprUtil.evaluate(index.expression, mode, characterEncoding))) {
						return;
					}
				}
			}
			byte[] keysToInsert = index.serialize(newKey, mode, characterEncoding);
			// locate yields the record that holds the same key, or 0 when none does; a
			// BufferedRecordSet may revise that answer through fetchRecord.
			int recordWithDuplicateKey = index.locate(keysToInsert);
			if (rs instanceof BufferedRecordSet) {
				recordWithDuplicateKey = ( (BufferedRecordSet) rs).fetchRecord(
					recordWithDuplicateKey, keysToInsert, newKey, lockTarget,
					index, mode, characterEncoding);
			}
			// A match on the same record is the row itself and is allowed. Updating record 7 to a
			// key held by record 3 throws, naming record 3.
			if (recordWithDuplicateKey != 0 && recordWithDuplicateKey != record) {
				throw ErrorFactory.create(
						"Failed to insert a duplicate key for conflict with record "
						+ recordWithDuplicateKey, 143360);
			}
		} finally {
			ResourceHandle.release(rh);
		}
	}
}
