/*
 * Exposes an XML document as an SQL table. Each record is a child node of the document, and each
 * column is an XPath location step evaluated against that node. The constructors and doInitialize
 * build the steps and derive a column for each step. Column types are inferred by sampling cell
 * values through createColumn, classifyValue, tryParseTypes and pickSqlType. Reads go through
 * readRecordValues; when the context has indexes, nested multi-valued paths are expanded into one
 * row per combination by expandRowValues, enumerateRows and appendRowIndex. Writes either change
 * the document at once or are queued as IndexKey operations that are later applied by executeBatch
 * or undone by executeQuery, depending on the cursor's open mode and the owner's state.
 */
package com.valsalia.sql;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntRowList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.ValueList;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.ShareLock;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ExpressionOps;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.PathNode;
import com.valsalia.xml.xpath.XPathContext;
import com.valsalia.xml.xpath.XPathOptions;
import com.valsalia.xml.xpath.XPathUtils;

public abstract class RecordTable extends TableAccessor {
	/**
	 * Connection buffer shared with sub-tables built from a root; after a write, flushBuffer
	 * pushes the document through it. It may be null, and close sets it to null.
	 */
	AbstractDatabaseConnection rowBuffer = null;
	/**
	 * Parsed document context that holds the location steps, the source nodes and the expansion
	 * buffers. It is set to null on close, so any later access fails.
	 */
	public XPathContext table = null;
	/**
	 * Taken from the options' depth. It is passed to createColumn as the number of rows to sample
	 * for type inference: a negative value skips inference, and 0 means scan every record.
	 */
	int keyColumn;
	FormatSettings catalog;
	/**
	 * One column per entry of table.steps, indexed the same way. alterTable keeps the two arrays
	 * aligned when it renames, drops or adds columns.
	 */
	private XPathColumn[] columns;
	/**
	 * Number of columns whose isDefault() is true. getFieldCount subtracts it from columns.length.
	 */
	private int deletedColumns = 0;
	/**
	 * Resource for the backing XML file. The sub-table constructor shares it with the root, and
	 * openDataFile opens it.
	 */
	private ResourcePath lock;
	/**
	 * The length of this array, seven, bounds type inference: a candidate list with seven or more
	 * entries is treated as undecided, and the preferred type is used instead of pickSqlType.
	 */
	protected static final int[] numericSqlTypes = new int[] {
		Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.BIT
	};

	protected int getKeyWidth() {
		return -1;
	}

	/**
	 * Record numbers are used directly as positions, so no lookup is needed.
	 */
	protected final long locateRow(long key) throws SQLException {
		return key;
	}

	/**
	 * Moves relative to index and clamps at zero. For example, index 3 with distance -5 gives 0,
	 * and index 3 with distance 2 gives 5.
	 */
	protected final long seekRow(AbstractTableQuery cursor, long index, long distance) throws SQLException {
		long nr = index + distance;
		if (nr < 0) {
			nr = 0;
		}
		return nr;
	}

	/**
	 * Called after each change to the document so that the shared buffer sees the new content. It
	 * does nothing when no buffer is attached.
	 */
	private void flushBuffer() throws SQLException {
		if (rowBuffer != null) {
			rowBuffer.flushXml();
		}
	}

	private int getBufferSize() {
		// Falls back to 4096 when no buffer is attached.
		return rowBuffer == null ? 4096 : rowBuffer.getState();
	}

	/**
	 * Builds a sub-table over another context t. It shares the root's buffer, catalog, lock and
	 * key column, so closing or flushing through one table affects the buffer seen by the other.
	 */
	protected RecordTable(RecordTable root, XPathContext t, StorageConfig c) throws SQLException {
		super(root.location, root.getName(), root.getBufferSize(), 3, c.lockTimeout, c.delayedCloseMillis);
		keyColumn = root.keyColumn;
		catalog = root.catalog;
		rowBuffer = root.rowBuffer;
		lock = root.lock;
		if (rowBuffer != null) {
			rowBuffer.setIsolation(6);
			lockCounter.setOwner(rowBuffer);
		}
		table = t;
		useShared = root.useShared;
	}

	/**
	 * Builds a root table. XPathContext.buildSteps fills table.steps from the root name and
	 * options before doInitialize reads them. The buffer capacity is raised only when ShareLock
	 * accepts the access mode.
	 */
	protected RecordTable(String title, AbstractDatabaseConnection buffer, ResourcePath lock, XPathContext context, String schema, XPathOptions opts, FormatSettings si,
			int access, int lockTimeout, int delayedOpenMillis, int delayedCloseMillis)
			throws SQLException {
		super(title, schema, access, lockTimeout, delayedOpenMillis, delayedCloseMillis);
		keyColumn = opts.depth;
		catalog = si;
		rowBuffer = buffer;
		this.lock = lock;
		if (rowBuffer != null) {
			rowBuffer.setIsolation(6);
			lockCounter.setOwner(rowBuffer);
			if (ShareLock.isValidMode(access)) {
				rowBuffer.setCapacity(3);
			}
		}
		table = context;
		XPathContext.buildSteps(table, opts.rootName, keyColumn, opts);
		useShared = false;
	}

	/**
	 * Must run after the constructor has built table.steps. It creates the column array in step
	 * order, counts default columns, and registers every column with the SQL cache under the
	 * charset held in name2.
	 */
	protected void doInitialize(int accessMode, StorageConfig c) throws SQLException {
		name2 = c.charset;
		columns = new XPathColumn[table.steps.length];
		deletedColumns = 0;
		for (int i = 0; i < table.steps.length; i++) {
			columns[i] = createColumn(i, keyColumn);
			if (columns[i].isDefault()) {
				deletedColumns++;
			}
		}
		getSqlCacheLazy().initAndAdd(columns, name2);
	}

	/**
	 * Lazily creates the tail list and entry cache the first time the data is opened. On an empty
	 * list it registers the two pseudo-columns under the indexes -2 and -1.
	 */
	protected synchronized void onOpen(boolean dataOpenClosed, boolean split, int defaultAccess, StorageConfig config) throws SQLException {
		if (!dataOpenClosed) {
			return;
		}
		if (getTail() == null) {
			setTail(new NamedObjectList());
			dataCache = new EntryCache(config.maxCacheSize);
		}

		if (dataOpenClosed && getTail().size() == 0) {
			checkNotClosed();
			getTail().putIndex("RECNO()", -2);
			getTail().putIndex("__rowid__", -1);
		}
	}

	/**
	 * Columns reported as default by isDefault are not counted. For example, 5 steps with 1
	 * default column gives 4.
	 */
	public int getFieldCount() {
		return columns.length - deletedColumns;
	}

	/**
	 * Falls back when the normal lookup finds nothing for a single, non-empty name. A name that
	 * keyToCode maps to a positive code gets a synthetic column that is built and cached on
	 * demand: it is typed VARCHAR for code 100002 and SQLXML otherwise, with precision 255. Any
	 * other name not already starting with '@' is retried as the attribute name '@' + name.
	 */
	protected DbValue findColumn(AbstractTableQuery db, com.dorlafen.global.CompoundName colName) throws SQLException {
		DbValue dbcolumn = super.findColumn(db, colName);
		if (dbcolumn == null && colName.getPartCount() == 1 && colName.getJoined().length() > 0) {
			String name = colName.getRawPartString(0);
			int pathIndex = XPathContext.keyToCode(name);
			if (pathIndex > 0) {
				LocationStep col = new LocationStep(name);
				dbcolumn = new XPathColumn(col, pathIndex, null);
				dbcolumn.setType(pathIndex != 100002 ? Types.SQLXML : Types.VARCHAR);
				dbcolumn.setPrecision(255);
				getSqlCacheLazy().addOne(dbcolumn, name2);
			} else {
				if (colName.getJoined().charAt(0) != '@') {
					dbcolumn = super.findColumn(db, new com.dorlafen.global.CompoundName('@' + colName.getJoined()));
				}
			}
		}
		return dbcolumn;
	}

	protected ColumnDescriptor createSelect(RowReader reader, QualifiedName column, int columnType, DbValue c, String lang, StorageConfig gc) throws SQLException {
		checkNotClosed();
		return new ViewStatement(this, reader, column, columnType, c, lang);
	}

	/**
	 * super.close runs first. The buffer level is then reset under the lock, and the buffer
	 * reference is cleared even if that call throws; table is cleared in the outer finally
	 * whatever happens.
	 */
	public void close() throws SQLException {
		try {
			super.close();
			synchronized (this) {
				try {
					if (rowBuffer != null) {
						rowBuffer.setLevel(6, 0);
					}
				} finally {
					rowBuffer = null;
				}
			}
		} finally {
			table = null;
		}
	}

	/**
	 * Locks a range of length 1 at the record's rowid, so locks on this table are keyed in the
	 * space that toRowid produces.
	 */
	protected LockHandle lockRowById(Object table, long rownum, boolean isShared, int timeOut) throws SQLException {
		return new Range(table, toRowid(rownum), 1L, isShared);
	}

	// rowids of this table live above 2^56
	protected long toRowid(long rownum) throws SQLException {
		// Example: rownum 5 becomes 72057594037927936 + 5 = 72057594037927941.
		return (long) (1L << 56) + rownum;
	}

	public ResourcePath getFile() {
		return lock;
	}

	/** The XML file the table's document is read from. */
	protected com.valsalia.concurrent.AbstractByteStore openDataFile() throws SQLException {
		return com.valsalia.concurrent.FileFactory.open(lock, 6, 0x1000, lock.getOptions());
	}

	/**
	 * Starts from the number of elements in the node source. When indexes exist, the expanded row
	 * count is only final once every source node has been expanded (table.size equals that count);
	 * until then Integer.MAX_VALUE is returned so callers keep reading.
	 */
	public long fetch(boolean refresh, int timeout) throws SQLException {
		long size = getAccessFlag(table.getNodeSource());
		if (table.indexes != null) {
			if (table.size == size) {
				size = table.buffer.getSize();
			} else {
				size = Integer.MAX_VALUE;
			}
		}
		return size;
	}

	/**
	 * Returns the element count for a JSON-style value that holds more than one element, 1 for a
	 * single element, and 1 or 0 for an XmlElement depending on whether it has a schema or
	 * provided content. Any other value counts as 1.
	 */
	private int getAccessFlag(Indexable root) {
		if (com.dorlafen.json.JsonHelper.hasElements(root)) {
			if (root.getAt(1L) != com.dorlafen.global.SqlTypes.SENTINEL) {
				ValueList list = (ValueList) root.getValue2();
				return list.length();
			} else {
				return 1;
			}
		} else if (root instanceof XmlElement) {
			XmlElement el = (XmlElement) root;
			if ((el.getSchema() != null) || (el.provide() != null)) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return 1;
		}
	}

	/**
	 * Resolves the cell in three ways, in order: through the step whose name matches the column;
	 * otherwise through the column's cached position in the row; otherwise, for a row too short to
	 * hold that position, by resolving the key code against the row's first value. String cells of
	 * DATE, TIME or TIMESTAMP columns are then parsed with the column's format when the column is
	 * a FormattedColumn.
	 */
	protected Object readField(Object cell, DbValue f, int row, String lang) throws SQLException {
		Object[] r = (Object[]) cell;
		XPathColumn column = (XPathColumn) ((ColumnWrapper) f).unwrap();
		Object v = null;
		if (r != null) {
			int pathIndex = table.indexOfName(column.getString());
			if (pathIndex >= 0) {
				v = extractValue(r, pathIndex >= 0 ? table.steps[pathIndex] : null);
			} else if (r[0] != null) {
				if (r.length > column.getCachedHash()) {
					v = r[column.getCachedHash()];
				} else {
					int pathIndex2 = XPathContext.keyToCode(column.getString());
					if (pathIndex2 > 0) {
						v = XPathContext.resolveStep(r[0], pathIndex2, table.context.trimText);
					} else if (r.length > column.getCachedHash()) {
						v = r[column.getCachedHash()];
					}
				}
			}
		}

		switch (f.count()) {
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP: {
			if ((v instanceof String) && (column instanceof FormattedColumn)) {
				return FormattedColumn.parseValue((String) v, column, lang);
			}
		}
		}
		return v;
	}

	public boolean seek(long index, StorageConfig c) throws SQLException {
		return (index > fetch(false, c.lockTimeout)) && (index > fetch(true, c.lockTimeout));
	}

	/**
	 * For owners in transaction modes 2, 4 or 8 with an open result, every row in the range is
	 * checked first, and a row locked elsewhere aborts the whole scan. Only start rows from 1
	 * through 2047 are then read; each row is stored with its rowid and the result cursor is
	 * reset. Any SQLException is rethrown with the start row and table name.
	 */
	protected void scanRange(AbstractTableQuery cursor, long startRow, ResultCursor result, int range, StorageConfig config) throws SQLException {
		checkNotClosed();
		AbstractTransactionalConnection owner = cursor == null ? null : cursor.getOwner();
		if (owner != null) {
			switch (owner.transactionMode) {
			case 2:
			case 4:
			case 8: {
				if (result.isClosed()) {
					break;
				}
				for (int i = 0; i < range; i++) {
					if (waitForLock(owner, startRow + i, config.lockTimeout)) {
						throw SqlErrors.createSqlException("Failed to read Record of " + (startRow + i) + " in " + getName() + " since it has been locked by another process", 270338);
					}
				}
				break;
			}
			}
		}
		result.setFlags(0);
		try {
			if (startRow <= 0) {
				return;
			}
			if (startRow > 2047) {
				return;
			}
			long from;
			// Stops after range rows or past the current row count, whichever comes first. Because
			// fetch is called on each pass, rows added during expansion are picked up.
			for (from = startRow; (range > 0) && (from <= fetch(false, 0)); range--, from++) {
				result.putObject(result.getFlags(), readRecordValues(from));
				result.setLong(result.getFlags(), from);
				result.resetCursor();
			}

		} catch (SQLException e) {
			throw SqlErrors.chainSqlException("Failed to go Rowid " + startRow + " of table " + getName() + ":" + e.getMessage(), e);
		}
	}

	/**
	 * With remove false nothing happens and false is returned. Buffered modes 2, 4 and 8 with
	 * owner state 0 defer the removal; every other case, including a buffered mode whose owner
	 * state is nonzero (which falls through to default), removes the node at once and invalidates
	 * other cursors.
	 */
	protected boolean deleteRow(TableCursor cursor, long recno, boolean remove, StorageConfig config, String lang) throws SQLException {
		if (!remove) {
			return false;
		}
		checkNotClosed();
		AbstractTransactionalConnection owner = cursor.getOwner();
		boolean scanMode;
		switch (cursor.getOpenMode()) {
		case 2:
		case 4:
		case 8:
			if (owner.state == 0) {
				scanMode = false;
				break;
			}
		default: {
			scanMode = true;
			invalidateCursors(cursor);
			break;
		}
		}
		LockHandle l = null;
		// A record number below 1 is an error only for immediate removal. Deferred mode passes it
		// on so that the cursor can resolve its own temporary rows.
		if (recno < 1) {
			if (scanMode) {
				throw SqlErrors.createSqlException("Failed to " //
						+ (remove ? "delete" : "recall") //
						+ " because of an invalid record number: " + recno + "!", 393216);
			}
		} else {
			l = acquireLock(owner, recno, false, config.lockTimeout);
		}
		try {
			Object[] s = readRecordForUpdate(cursor, recno, scanMode, lang);
			if (s == null) {
				return false;
			}
			if (table.indexes != null) {
			}
			// The document child index is 0-based, so record recno sits at position recno - 1.
			if (scanMode) {
				XPathUtils.removeChildAt(table.getNodeSource(), recno - 1, false);
				flushBuffer();
				if (getHead() != null) {
					getHead().updateRow(recno, s, lang);
				}
			}
			// Buffered modes record the change on the cursor and then fall through to also
			// register a kind-72 operation with the owner. Ownership of the lock moves to that
			// operation, which is why l is set to null before the finally block releases it.
			if (owner.state == 0) {
				switch (cursor.getOpenMode()) {
				default:
					break;
				case 2:
				case 4:
				case 8:
					((BufferedRowCursor) cursor).updateColumn(72, new LongKey(recno, s, null));
				case 1: {
					owner.addOperation(new IndexKey(cursor, l, 72, recno, s, null, config.lockTimeout, lang));
					l = null;
					break;
				}
				}
				if (scanMode) {
					markChanged(cursor);
				}
			}
			return true;
		} catch (SQLException e) {
			throw SqlErrors.chainSqlException("Failed to " + (remove ? "delete" : "recall") + " Record " + recno + " of table " + getName() + ":" + e.getMessage(), e);
		} finally {
			releaseLock(recno, l);
		}
	}

	/**
	 * Inserts a new record despite the name. In immediate mode the record is appended and its
	 * 1-based number becomes the result. In deferred mode the result is the cursor's next
	 * temporary row number, and the row is only queued.
	 */
	protected long updateRow(TableCursor cursor, long rownum, DbValue[] columns, Object[] values, ResultHolder gk, StorageConfig config, String lang) throws SQLException {
		checkNotClosed();
		AbstractTransactionalConnection owner = cursor.getOwner();
		boolean scanMode;
		long l;
		switch (cursor.getOpenMode()) {
		case 2:
		case 4:
		case 8:
			if (owner.state == 0) {
				scanMode = false;
				l = ((BufferedRowCursor) cursor).nextTempRow();
				break;
			}
		default: {
			scanMode = true;
			invalidateCursors(cursor);
			l = 0;
			break;
		}
		}
		LockHandle m = null;
		try {
			// Values are placed by each column's cached position; a position at or beyond the step
			// count is ignored. Example: with 3 steps, a column at position 5 is dropped.
			Object[] row = new Object[table.steps.length];
			for (int r = 0; r < columns.length; r++) {
				DbValue column = columns[r];
				if (column instanceof ColumnWrapper) {
					column = ((ColumnWrapper) column).unwrap();
				}
				int cp = column.getCachedHash();
				if (cp < row.length) {
					row[cp] = values[r];
				}
			}

			if (scanMode) {
				l = appendRecord(row, lang);
				flushBuffer();
				// The lock is taken only after appendRecord, because only then is the new record
				// number known.
				m = acquireLock(owner, l, false, config.lockTimeout);
				if (getHead() != null) {
					getHead().writeRow(l, row, lang);
				}
			}
			if (owner.state == 0) {
				switch (cursor.getOpenMode()) {
				default:
					break;
				case 2:
				case 4:
				case 8:
					((BufferedRowCursor) cursor).updateColumn(68, new LongKey(l, null, row));
				case 1: {
					owner.addOperation(new IndexKey(cursor, m, 68, l, null, row, config.lockTimeout, lang));
					m = null;
					break;
				}
				}
				if (scanMode) {
					markChanged(cursor);
				}
			}

			// When generated keys are requested, a single BIGINT column named __rowid__ is created
			// on first use, and each inserted record number is added as a one-value row.
			if (ResultHolder.hasValue(gk)) {
				if (gk.rows == null) {
					gk.field = new com.dorlafen.sql.ColumnInfo(null, 0, "__rowid__", Types.BIGINT, 0, 11, 0, 0, null);
					gk.rows = new ObjectList(1);
				}
				gk.rows.add(new Object[] { ValueConverter.longObject(l) });
			}

			return l;
		} catch (SQLException e) {
			throw SqlErrors.chainSqlException("Failed to insert a new record into table  " + getName() + ":" + e.getMessage(), e);
		} finally {
			releaseLock(l, m);
		}
	}

	/**
	 * Applies a queued operation at commit for cursors in open modes 2, 4 or 8. Other modes do
	 * nothing. Kinds 68 and -72 append the upper values, kind 71 rewrites the record in place, and
	 * kind 72 removes it. The head is then updated to match.
	 */
	public void executeBatch(IndexKey op) throws SQLException {
		switch (op.owner.getOpenMode()) {
		case 2:
		case 4:
		case 8: {
			checkNotClosed();
			invalidateCursors(op.owner);
			long last = op.getLong();
			try {
				long l = 0;
				switch (op.kind) {
				case 68:
				case -72:
					l = appendRecord(op.getUpperValues(), op.name);
					flushBuffer();
					op.value = ValueConverter.newLong(l);
					// The new record is locked under its final number, and the lock is kept on the
					// operation so that a later executeQuery on it releases it.
					op.buffer = acquireLock(op.owner.getOwner(), NumericBytes.toLong(op.value), false, op.sequence);
					break;
				case 71:
					l = op.getLong();
					writeRecord(l, op.getUpperValues(), op.name);
					flushBuffer();
					break;
				case 72:
					l = op.getLong();
					XPathUtils.removeChildAt(table.getNodeSource(), l - 1, false);
					flushBuffer();
					break;
				}
				markChanged(op.owner);
				if (getHead() != null) {
					switch (op.kind) {
					case 68:
					case -72:
						getHead().writeRow(l, op.upperKey, op.name);
						break;
					case 71:
						getHead().applyBoth(l, op.lowerKey, op.upperKey, op.name);
						break;
					case 72:
						getHead().updateRow(l, op.lowerKey, op.name);
						break;
					}
				}
			} catch (SQLException e) {
				// release the lock taken for the new record
				if (op.kind == 68 || op.kind == -72) {
					releaseLock(NumericBytes.toLong(op.value), op.buffer);
					op.buffer = null;
					op.value = ValueConverter.newLong(last);
				}
				SQLException i = SqlErrors.createSqlException("Failed to commit Record " + op.value + " of table " + getName() + ":" + e.getMessage(), 262144);
				i.setNextException(e);
				throw i;
			}
			break;
		}
		}
	}

	/**
	 * Undoes a queued operation. When remove is false in a buffered mode, the cursor reverts its
	 * own copy and the operation's lock is released without touching the document. Otherwise the
	 * document change is reversed: an appended record is removed, and a rewritten or removed
	 * record is written back from the lower (old) values. The head receives the inverse update.
	 */
	public void executeQuery(IndexKey op, boolean remove) throws SQLException {
		switch (op.owner.getOpenMode()) {
		case 2:
		case 4:
		case 8: {
			if (!remove) {
				((BufferedRowCursor) op.owner).updateRow(op);
				releaseLock(NumericBytes.toLong(op.value), op.buffer);
				op.buffer = null;
				return;
			}
			break;
		}
		}
		checkNotClosed();
		invalidateCursors(op.owner);
		try {
			long last = op.getLong();
			switch (op.kind) {
			case 68:
			case -72:
				XPathUtils.removeChildAt(table.getNodeSource(), last - 1, false);
				flushBuffer();
				break;
			case 72:
			case 71:
				writeRecord(last, op.getLowerValues(), op.name);
				flushBuffer();
				break;
			}
			markChanged(op.owner);
			if (getHead() != null) {
				switch (op.kind) {
				case 68:
				case -72:
					getHead().updateRow(last, op.upperKey, op.name);
					break;
				case 71:
					getHead().applyBoth(last, op.upperKey, op.lowerKey, op.name);
					break;
				case 72:
					getHead().writeRow(last, op.lowerKey, op.name);
					break;
				}
			}
		} catch (SQLException e) {
			SQLException i = SqlErrors.createSqlException("Failed to rollback Record " + op.value + " of table " + getName() + ":" + e.getMessage(), 262144);
			i.setNextException(e);
			throw i;
		} finally {
			releaseLock(NumericBytes.toLong(op.value), op.buffer);
			op.buffer = null;
		}
	}

	/**
	 * Updates record recno with the given columns. The deleteFirst path returns 0 whenever
	 * deleteRow reports false or values is empty. Columns listed in columns are converted from
	 * inputValues first. Values equal to the stored ones are skipped; if nothing changes, recno is
	 * returned without writing or queuing anything.
	 */
	protected long writeRow(TableCursor cursor, long recno, Object field, Object[] values, Object[] inputValues, int[] columns, boolean deleteFirst, StorageConfig config, String lang)
			throws SQLException {
		if (deleteFirst) {
			if ((!deleteRow(cursor, recno, false, config, lang)) || (values.length == 0)) {
				return 0;
			}
		}
		checkNotClosed();
		AbstractTransactionalConnection owner = cursor.getOwner();
		boolean scanMode;
		switch (cursor.getOpenMode()) {
		case 2:
		case 4:
		case 8:
			if (owner.state == 0) {
				scanMode = false;
				break;
			}
		default: {
			scanMode = true;
			invalidateCursors(cursor);
			break;
		}
		}
		LockHandle m = null;
		if (recno < 1) {
			if (scanMode) {
				throw SqlErrors.createSqlException("Failed to update data because of an invalid record number: " + recno + "!", 393216);
			}
		} else {
			m = acquireLock(owner, recno, false, config.lockTimeout);
		}
		try {
			Object[] old = readRecordForUpdate(cursor, recno, scanMode, lang);
			DbValue[] cs;
			if (field instanceof DbValue[]) {
				cs = (DbValue[]) field;
				if (columns != null) {
					for (int i = 0; i < columns.length; i++) {
						values[columns[i]] = ExpressionOps.convertValue(inputValues[columns[i]], config.prefetchCount, lang);
					}
				}
			} else {
				// Grouped form: each entry of columnSets is one column or a group of columns. A
				// group takes an Object[] of matching length, which is flattened. Example: sets
				// {[a], [b, c]} with values {1, [2, 3]} become columns {a, b, c} and values {1, 2,
				// 3}.
				DbValue[][] columnSets = (DbValue[][]) field;
				if (columns != null) {
					for (int i = 0; i < columns.length; i++) {
						// A SubqueryCache input supplies one value per column of its group.
						if (inputValues[columns[i]] instanceof SubqueryCache) {
							SubqueryCache c = (SubqueryCache) inputValues[columns[i]];
							values[columns[i]] = c.getRowValues(columnSets[columns[i]].length, config.prefetchCount, lang);
						} else {
							values[columns[i]] = ExpressionOps.convertValue(inputValues[columns[i]], config.prefetchCount, lang);
						}
					}
				}
				ObjectList cl = new ObjectList(columnSets.length * columnSets[0].length);
				ObjectList al = new ObjectList(columnSets.length * columnSets[0].length);
				for (int i = 0; i < columnSets.length; i++) {
					if (columnSets[i].length == 1) {
						cl.add(columnSets[i][0]);
						al.add(values[i]);
					} else {
						// multiple group of values defined a batch of rows
						if (!(values[i] instanceof Object[])) {
							throw SqlErrors.createSqlException("Update batch column list need " + columnSets[i].length + " values", 139299);
						}
						Object[] arr = (Object[]) values[i];
						if (arr.length != columnSets[i].length) {
							throw SqlErrors.createSqlException("The value count of update batch column list should be " + columnSets[i].length + ", not " + arr.length, 139299);
						}
						for (int j = 0; j < columnSets[i].length; j++) {
							cl.add(columnSets[i][j]);
							al.add(arr[j]);
						}
					}
				}
				cs = new DbValue[cl.length()];
				cl.setElements(cs);
				values = al.toArray();
			}

			if (old != null) {
				// Removing an unchanged pair shifts the arrays left, so i is stepped back to
				// recheck the same index.
				for (int i = 0; i < cs.length; i++) {
					if (ValueConverter.valuesEqualConverted(old[cs[i].getCachedHash()], values[i], false, lang)) {
						cs = (DbValue[]) ArrayUtil.removeAt(cs, i);
						values = ArrayUtil.removeAt(values, i);
						i--;
					}
				}
				if (cs.length == 0) {
					return recno;
				}
			}
			// Starts from the old values, truncated to the cursor's column count, and overlays the
			// changed columns. The result r is the new row kept for the head and for rollback.
			Object[] r = new Object[getColumnCount(cursor)];
			if (old != null) {
				System.arraycopy(old, 0, r, 0, old.length > getColumnCount(cursor) ? getColumnCount(cursor) : old.length);
			}
			for (int c = 0; c < cs.length; c++) {
				r[cs[c].getCachedHash()] = values[c];
			}
			if (ValueConverter.arraysEqual(old, r, false)) {
				return recno;
			}

			if (table.indexes != null) {
			}
			if (scanMode) {
				for (int i = 0; i < cs.length; i++) {
					// Values are stored in the document as strings, so they are converted before
					// updateAutoIndex writes them into the record node.
					values[i] = ValueConverter.toString2(values[i], lang);
				}
				updateAutoIndex(table.getNodeSource(), recno - 1, table, cs, values);
				flushBuffer();
				if (getHead() != null) {
					getHead().applyBoth(recno, old, r, lang);
				}
			}
			if (owner.state == 0) {
				switch (cursor.getOpenMode()) {
				default:
					break;
				case 2:
				case 4:
				case 8:
					((BufferedRowCursor) cursor).updateColumn(71, new LongKey(recno, old, r));
				case 1: {
					owner.addOperation(new IndexKey(cursor, m, 71, recno, old, r, config.lockTimeout, lang));
					m = null;
					break;
				}
				}
				if (scanMode) {
					markChanged(cursor);
				}
			}
			return recno;
		} finally {
			releaseLock(recno, m);
		}
	}

	/**
	 * Fails on a closed table before checking the lock.
	 */
	protected boolean isLocked(Object key) throws SQLException {
		checkNotClosed();
		return super.isLocked(key);
	}

	/**
	 * Returns 0 when no tail list exists. Index -1 or -2 yields 2. Other negative indexes are
	 * passed to applyFilters only when args are given, and otherwise yield 0. A found entry
	 * returns that index cursor's flags.
	 */
	protected int executeUpdate(int mode, String lang, Object[] args) throws SQLException {
		checkNotClosed();

		if (getTail() == null) {
			return 0;
		}
		int i = getTail().indexOfKey(lang);
		if (i < 0) {
			if (i == -2 || i == -1) {
				return 2;
			} else if (args != null) {
				return applyFilters(mode, lang, args, 0);
			}

			else {
				return 0;
			}
		} else {
			AbstractIndexCursor idx = (AbstractIndexCursor) getTail().getItem(i);
			return idx.getIndexFlags();
		}
	}

	/**
	 * Any valid access mode raises the shared buffer to capacity 3. Failures are rethrown with a
	 * message about moving from read to read-write.
	 */
	public void setCapacity(int accessMode) throws SQLException {
		try {
			checkNotClosed();
			if (ShareLock.isValidMode(accessMode)) {
				int openMode = 3;
				if (rowBuffer != null) {
					rowBuffer.setCapacity(openMode);
				}
			}
		} catch (SQLException e) {
			throw SqlErrors.chainSqlException("Failed to upgrade the access mode of " + this.getName() + " table from \"r\" to \"rw\"", e);
		}
	}

	/**
	 * Reads the stored record when recno is positive. In deferred mode the cursor may then replace
	 * it with its own pending copy, which is why scanMode is passed in.
	 */
	private Object[] readRecordForUpdate(TableCursor cursor, long recno, boolean scanMode, String lang) throws SQLException {
		Object[] old = null;
		if (recno > 0) {
			old = this.readRecordValues(recno);
		}
		if (!scanMode) {
			old = (Object[]) ((BufferedRowCursor) cursor).getObjectAt(recno, old);
		}
		return old;
	}

	/**
	 * The ddls map is keyed by number. Entries under key 100 are old and new name pairs and are
	 * applied as renames first, in both the document and the steps. Keys 99, 102 and 73 carry
	 * columns to add, columns to modify and names to drop; they are merged into a list of new
	 * definition and existing column pairs. Returns 1 when done, or -1 when no columns remain.
	 */
	protected int alterTable(IntHashMap ddls, DdlSupport executor) throws SQLException {
		checkNotClosed();
		this.flushBuffer();
		try {
			ValueList list = (ValueList) ddls.get(100);
			if (list != null) {
				int[] keys = new int[list.length()];
				String[] caps = new String[keys.length];
				for (int i = 0; i < list.length(); i++) {
					String[] pair = (String[]) list.get3(i);
					// requireColumnNamed is called before the cache is updated, so the pair's old
					// name must still resolve at this point.
					DbValue c = requireColumnNamed(pair[0]);
					if (c == null) {
						throw SqlErrors.createSqlException("Invalid column: " + pair[0], 213249);
					}
					keys[i] = c.getCachedHash();
					caps[i] = pair[1];
					c.setValue(pair[1]);
					getSqlCacheLazy().putByName(pair[0], c);
				}
				XPathContext.renameFields(table.getNodeSource(), table, keys, caps);
				for (int i = 0; i < keys.length; i++) {
					int index = keys[i];
					String old = table.steps[index].getJoined();
					table.steps[index] = new LocationStep(caps[i]);
					XPathColumn newc = columns[index];
					newc.setValue(caps[i]);
					getSqlCacheLazy().putByName(old, newc);
				}
				table.rebuildIndexes();
			}
		} catch (SQLException e) {
			throw SqlErrors.chainSqlException("Failed to alter table " + getName() + ":" + e.getMessage(), e);
		}

		ValueList c1 = (ValueList) ddls.get(99);
		ValueList c2 = (ValueList) ddls.get(102);
		ValueList c3 = (ValueList) ddls.get(73);
		if ((c1 == null) && (c2 == null) && (c3 == null)) {
			return 1;
		}
		// merge columns
		ObjectList list = new ObjectList();
		ColumnMap names = new ColumnMap(5, true);

		for (int i = 0; i < getFieldCount(); i++) {
			list.add(new Object[] { null, columns[i] });
		}

		if (c1 != null) {
			for (int i = 0; i < c1.length(); i++) {
				DataType c = (DataType) c1.get3(i);
				if (requireColumnNamed(c.getColumnLabel()) != null) {
					throw SqlErrors.createSqlException("Refuse to add an existed column " + c.getColumnLabel(), 213249);
				}
				// Repeated adds of the same label within one request overwrite the earlier
				// definition instead of adding a second entry.
				int k = names.get(c.getColumnLabel());
				if (k < 0) {
					names.put(c.getColumnLabel(), list.length());
					list.add(new Object[] { c, null });
				} else {
					((Object[]) list.get3(k))[0] = c;
				}
			}
		}
		if (c2 != null) {
			for (int i = 0; i < c2.length(); i++) {
				DataType c = (DataType) c2.get3(i);
				DbValue bc = this.requireColumnNamed(c.getColumnLabel());
				Object[] col;
				if (bc != null) {
					col = (Object[]) list.get3(bc.getCachedHash());
				} else {
					int k = names.get(c.getColumnLabel());
					if (k < 0) {
						throw SqlErrors.createSqlException("Refuse to modify an inexistent column " + c.getColumnLabel(), 213249);
					} else {
						col = (Object[]) list.get3(k);
					}
				}
				col[0] = c;
			}
		}
		// Flags are indexed by step position. The document fields are removed from the last
		// position to the first, so earlier positions stay valid while later ones are deleted.
		boolean[] deletes = new boolean[this.columns.length];
		if (c3 != null) {
			for (int i = 0; i < c3.length(); i++) {
				String name = (String) c3.get3(i);
				DbValue bc = requireColumnNamed(name);
				Object[] col;
				if (bc != null) {
					col = (Object[]) list.get3(bc.getCachedHash());
					deletes[bc.getCachedHash()] = true;
				} else {
					int k = names.get(name);
					if (k < 0) {
						throw SqlErrors.createSqlException("Refuse to drop an inexistent column " + name, 213249);
					} else {
						col = (Object[]) list.get3(k);
					}
				}
				col[1] = null;
				col[0] = null;
			}
		}

		for (int i = list.length() - 1; i >= 0; i--) {
			Object[] col = (Object[]) list.get3(i);
			if ((col[0] == null) && (col[1] == null)) {
				list.removeIndex(i);
			}
		}

		for (int i = deletes.length - 1; i >= 0; i--) {
			if (deletes[i]) {
				XPathContext.updateField(table.getNodeSource(), table, i);
			}
		}
		ObjectList names2 = new ObjectList();
		ObjectList columns2 = new ObjectList();
		// A step is also dropped when it matches a dropped step, so the children of a removed
		// column go with it.
		for (int i = 0; i < table.steps.length; i++) {
			boolean deleted = deletes[i];
			if (!deleted) {
				// delete all children columns
				for (int j = 0; j < deletes.length; j++) {
					if (!deleted && (deletes[j])) {
						deleted = XPathContext.matchesStep(table.steps[j], table.steps[i], table.context.trimText);
					}
				}
				if (!deleted) {
					names2.add(table.steps[i]);
					columns2.add(columns[i]);
				}
			}
		}

		this.table.steps = new LocationStep[names2.length()];
		names2.setElements(table.steps);
		table.rebuildIndexes();
		columns = new XPathColumn[columns2.length()];
		columns2.setElements(columns);

		// The SQL cache is rebuilt from the surviving columns before new columns are appended one
		// at a time.
		getSqlCacheLazy().clear();
		getSqlCacheLazy().initAndAdd(columns, name2);
		if (list.length() == 0) {
			return -1;
		}

		// Entries without an existing column are the added ones. Each becomes a new step at the
		// end of the list, with precision 20 when the definition gives 0.
		for (int i = 0; i < list.length(); i++) { // new added columns
			Object[] col = (Object[]) list.get3(i);
			if (col[1] == null) {
				DataType nc = (DataType) col[0];
				int k = table.steps.length;
				LocationStep p = table.addStep(k, nc.getColumnLabel());
				XPathColumn pc = new XPathColumn(p, k, this.catalog);
				pc.setType(nc.count());
				if (nc.getPrecision() == 0) {
					pc.setPrecision(20);
				} else {
					pc.setPrecision(nc.getPrecision());
				}
				columns = (XPathColumn[]) ArrayUtil.append(columns, pc);
				getSqlCacheLazy().addOne(pc, name2);
			}
		}
		return 1;
	}

	/**
	 * Converts every value to a string in place, then binds the values into record recno; the node
	 * position is recno - 1. A null row is ignored.
	 */
	private void writeRecord(long recno, Object[] r, String lang) throws SQLException {
		if (r != null) {
			for (int i = 0; i < r.length; i++) {
				r[i] = ValueConverter.toString2(r[i], lang);
			}
			XPathUtils.bindChildAt(table.getNodeSource(), recno - 1, table, r);
		}
	}

	/**
	 * Fills a fresh node with every non-null value and appends it. The new document length is the
	 * 1-based number of the new record, for example 7 after appending to six records.
	 */
	private long appendRecord(Object[] r, String lang) throws SQLException {
		XmlElement root = table.getSourceNode();
		for (int i = 0; i < r.length; i++) {
			r[i] = ValueConverter.toString2(r[i], lang);
			if (r[i] != null) {
				XPathUtils.setPathValue(root, table.steps[i], r[i], table.context, 0);
			}
		}
		table.getNodeSource().add(root);
		return table.getNodeSource().length();
	}

	/**
	 * Appends a record whose every step is set to null and returns the new length. It therefore
	 * grows the document by one on each call.
	 */
	protected int countRecords() throws SQLException {
		XmlElement root = table.getSourceNode();
		for (int i = 0; i < table.steps.length; i++) {
			XPathUtils.setPathValue(root, table.steps[i], null, table.context, 0);
		}
		table.getNodeSource().add(root);
		return table.getNodeSource().length();
	}

	/**
	 * Computed once per step: while displaySize is negative, every string cell is scanned and the
	 * longest length is kept. A read error stops the scan with the size found so far. If no string
	 * is found the size stays negative, and the next call scans again.
	 */
	public synchronized int getMaxColumnLength(int column) {
		LocationStep step = table.steps[column];
		if (step.displaySize < 0) {
			try {
				for (int i = 0; table.getNodeSource().getAt(i) != com.dorlafen.global.SqlTypes.SENTINEL; i++) {
					if (i >= fetch(false, 0)) {
						break;
					}
					Object cell = this.readCell(step, i);
					if (cell instanceof String) {
						int len = ((String) cell).length();
						if (len > step.displaySize) {
							step.displaySize = len;
						}
					}
				}
			} catch (SQLException e) {
			}
		}
		return table.steps[column].displaySize;
	}

	private Object readCell(LocationStep column, int row) throws SQLException {
		Object[] r = readRecordValues(row + 1);
		return extractValue(r, column);
	}

	// row is 1-based
	private Object[] readRecordValues(long row) throws SQLException {
		if (table.indexes == null) {
			Object node = table.getNodeSource().getAt(row - 1);
			if (node == com.dorlafen.global.SqlTypes.SENTINEL) {
				return null;
			}
			return XPathUtils.bindVariables(node, table);
		} else {
			long r = row;
			while (table.buffer.getSize() < row) {
				table.maxRows = r;
				Object node = table.getNodeSource().getAt(table.size);
				if (node == com.dorlafen.global.SqlTypes.SENTINEL) {
					table.rowValues = null;
					break;
				}
				table.rowValues = XPathUtils.bindVariables(node, table);
				expandRowValues(table.rowValues);
				table.size++;
			}
			if (row > table.buffer.getSize()) {
				return null;
			}
			int[] keys = table.buffer.getRow((int) row - 1);
			long key = keys[keys.length - 1]; // outmost value was stored at last
			if (table.maxRows != key) {
				table.maxRows = key;
				Object node = table.getNodeSource().getAt(key - 1);
				if (node == com.dorlafen.global.SqlTypes.SENTINEL) {
					table.rowValues = null;
				} else {
					table.rowValues = XPathUtils.bindVariables(node, table);
				}
			}
			// The cached values are copied before the calculated columns are filled, so the
			// per-row element choices do not leak into the cache.
			Object[] r2 = ArrayUtil.copyOf(table.rowValues);
			fillCalculatedColumns(r2, keys, table.filter);
			return r2;
		}
	}

	/**
	 * Walks the filter tree. For each node with depth 0 or more, it evaluates the step and, when
	 * the result is multi-valued, takes element keys[depth]. Example: keys {2, 0, 5} and depth 0
	 * select element 2.
	 */
	private void fillCalculatedColumns(Object[] r, int[] keys, PathNode index) {
		if (index.depth >= 0) {
			Object v = evaluateCell(r, index.step, table.context);
			if (v instanceof Indexable) {
				v = ((Indexable) v).getAt(keys[index.depth]);
			}
			r[index.position] = v;
		}
		if (index.children != null) {
			for (int j = 0; j < index.children.length; j++) {
				fillCalculatedColumns(r, keys, index.children[j]);
			}
		}
	}

	/**
	 * With expandEntities set, a multi-valued result is collapsed to its value when the step's
	 * kind is below 100001, when it has a parent, or when its kind is 100001 and it is not marked.
	 */
	private Object extractValue(Object[] r, LocationStep column) {
		Object v = evaluateCell(r, column, table.context);
		if (table.context.expandEntities && (v instanceof Indexable)) {
			if ((column.getKind() < 100001) || column.hasParent() || ((column.getKind() == 100001) && (!column.isMarked()))) {
				v = ((Indexable) v).getValue2();
			}
		}
		return v;
	}

	/**
	 * Picks the base value: the parent's slot when the parent is absolute, the parent evaluated
	 * recursively when it is relative, and otherwise the row's first value. The step's predicate
	 * is then applied to that base.
	 */
	private static Object evaluateCell(Object[] r, LocationStep column, XPathOptions options) {
		Object v;
		if (r == null) {
			v = null;
		} else if (column.getParent() != null) {
			if (column.getParent().isAbsolute()) {
				v = r[column.getParent().getPosition()];
			} else {
				v = evaluateCell(r, column.getParent(), options);
			}
		} else if (column.isAbsolute()) {
			if (column.getParent() != null) {
				return r[column.getPosition()];
			} else {
				v = r[0];
			}
		} else {
			v = r[0];
		}
		return XPathUtils.matchesPredicate(v, column, options);
	}

	/**
	 * Infers a type only for an unmarked step whose type still equals -80298029, and only when
	 * keyWidth is 0 or more. Up to keyWidth rows are sampled. Sampling ends at the first
	 * multi-valued cell (whose element type becomes preferred) or once no candidate type remains.
	 */
	private XPathColumn createColumn(int column, int keyWidth) throws SQLException {
		LocationStep col = table.steps[column];

		boolean hasValue = false;
		if (!col.isMarked() && (col.type == -80298029) && (keyWidth >= 0)) {
			if (keyWidth == 0) {
				keyWidth = Integer.MAX_VALUE - 1; // scan all records
			}
			int[] size = new int[2];
			IntList types = new IntList(6);
			// Strings are parsed for numbers and dates only when the root's element type is
			// SQLXML.
			boolean forceString = com.dorlafen.json.JsonHelper.errorCodeFor(table.getRoot().get2()) == Types.SQLXML;
			int prefered = Types.VARCHAR;
			// scanning stops once no candidate type remains
			for (int i = 0; i < keyWidth && table.getNodeSource().getAt(i) != com.dorlafen.global.SqlTypes.SENTINEL && i < fetch(false, 0); i++) {
				Object v = this.readCell(col, i);
				if (v != null) {
					if (v instanceof Indexable) {
						types.clear();
						prefered = com.dorlafen.json.JsonHelper.errorCodeFor(((Indexable) v).get2());
						break;
					}
					hasValue = true;
					classifyValue(types, size, v, forceString, name2, catalog);
				}
				if (types.getSize() == 0) {
					break;
				}
			}

			// A list of one to six candidates is decided by pickSqlType. Otherwise the preferred
			// type is used, with the measured sizes when any string length was recorded.
			if ((types.getSize() > 0) && (types.getSize() < numericSqlTypes.length)) {
				int type = pickSqlType(types);
				applyTypeInfo(col, type, size == null ? null : size);
			} else {
				if (size[0] > 0) {
					applyTypeInfo(col, prefered, size);
				} else {
					col.type = prefered;
				}
			}
		}
		XPathColumn bc = new XPathColumn(col, column, catalog);
		// A step that kept the placeholder type and showed no value falls back to VARCHAR with
		// precision 20.
		if ((col.type == -80298029) && !hasValue) {
			bc.setType(Types.VARCHAR);
			bc.setPrecision(20);
		}
		return bc;
	}

	/**
	 * Runs the same inference as createColumn over a supplied list of values instead of document
	 * rows, without string parsing. It then copies the resulting type, precision, scale and radix
	 * onto c.
	 */
	protected static void applyColumnType(com.dorlafen.sql.ColumnInfo c, ValueList list, String lang, FormatSettings si) throws SQLException {
		LocationStep col = new LocationStep(c.getString());
		int[] size = new int[2];
		IntList types = new IntList(6);
		boolean forceString = false;
		boolean hasValue = false;
		int prefered = Types.VARCHAR;
		for (int i = 0; i < list.length(); i++) {
			Object v = list.get3(i);
			if (v != null) {
				if (v instanceof Indexable) {
					types.clear();
					prefered = com.dorlafen.json.JsonHelper.errorCodeFor(((Indexable) v).get2());
					break;
				}
				hasValue = true;
				classifyValue(types, size, v, forceString, lang, si);
			}
			if (types.getSize() == 0) {
				break;
			}
		}
		if ((types.getSize() > 0) && (types.getSize() < numericSqlTypes.length)) {
			int type = pickSqlType(types);
			applyTypeInfo(col, type, size == null ? null : size);
		} else {
			if (size[0] > 0) {
				applyTypeInfo(col, prefered, size);
			} else {
				col.type = prefered;
			}
		}
		XPathColumn bc = new XPathColumn(col, c.getCachedHash(), si);
		if ((col.type == -80298029) && !hasValue) {
			bc.setType(Types.VARCHAR);
			bc.setPrecision(20);
		}
		c.setType(bc.count());
		c.setPrecision(bc.getPrecision());
		c.setScale(bc.getScale());
		c.setRadix(bc.getRadix());
	}

	/**
	 * Widens c's type to fit every value in list. Whenever stringColumn is set, c takes that
	 * value's type, precision, scale and radix, and the flag is cleared. A true deferredType
	 * therefore adopts the first value's type. Mismatched fixed-length types turn c into VARCHAR.
	 * The loop stops once c is a LOB.
	 */
	protected static void mergeColumnTypes(com.dorlafen.sql.ColumnInfo c, ValueList list, boolean deferredType) throws SQLException {
		boolean stringColumn = deferredType;
		for (int i = 0; i < list.length(); i++) {
			DbValue v2 = (DbValue) list.get3(i);
			if (!stringColumn) {
				if (v2.isLob()) {
					stringColumn = true;
				} else if ((!ExpressionOps.isVariableLength(c.count())) && (!ExpressionOps.isVariableLength(v2.count()))) {
					switch (v2.count()) {
					case Types.NUMERIC:
					case Types.DECIMAL: {
						if (c.count() == v2.count()) {
							stringColumn = c.getPrecision() < v2.getPrecision();
						} else {
							c.setType(Types.VARCHAR);
							c.setPrecision(v2.getColumnSize());
						}
						break;
					}
					default: {
						if (c.count() != v2.count()) {
							c.setType(Types.VARCHAR);
							c.setPrecision(v2.getColumnSize());
						}
						break;
					}
					}
				} else if (c.count() == v2.count()) {
					stringColumn = v2.getPrecision() > c.getPrecision();
				} else if (ExpressionOps.isVariableLength(v2.count())) {
					stringColumn = true;
				} else if (v2.getColumnSize() > c.getPrecision()) {
					c.setPrecision(v2.getColumnSize());
				}
			}
			if (stringColumn) {
				c.setType(v2.count());
				c.setPrecision(v2.getPrecision());
				c.setScale(v2.getScale());
				c.setRadix(v2.getRadix());
				stringColumn = false;
			}
			if (c.isLob()) {
				break; // lob column
			}
		}
	}

	/**
	 * A single candidate wins. Otherwise the first present type in this order wins: INTEGER,
	 * BIGINT, DOUBLE, NUMERIC, DATE, TIME, TIMESTAMP, BIT. For example, {DOUBLE, INTEGER} gives
	 * INTEGER, and -1 means none matched.
	 */
	private static int pickSqlType(IntList types) {
		if (types.getSize() == 1) {
			return types.get(0);
		}
		if (types.contains(Types.INTEGER)) {
			return Types.INTEGER;
		} else if (types.contains(Types.BIGINT)) {
			return Types.BIGINT;
		} else if (types.contains(Types.DOUBLE)) {
			return Types.DOUBLE;
		} else if (types.contains(Types.NUMERIC)) {
			return Types.NUMERIC;

		} else if (types.contains(Types.DATE)) {
			return Types.DATE;
		} else if (types.contains(Types.TIME)) {
			return Types.TIME;
		} else if (types.contains(Types.TIMESTAMP)) {
			return Types.TIMESTAMP;
		} else if (types.contains(Types.BIT)) {
			return Types.BIT;
		} else {
			return -1;
		}
	}

	/**
	 * Each Java value class adds its SQL type once. A string adds VARCHAR unless forceString sends
	 * it to classifyString. A multi-valued value replaces all candidates with its element type.
	 */
	private static void classifyValue(IntList types, int[] size, Object v, boolean forceString, String lang, FormatSettings si) {
		if (v instanceof Integer) {
			if (types.indexOf(Types.INTEGER) < 0) {
				types.add(Types.INTEGER);
			}
		} else if (v instanceof Long) {
			if (types.indexOf(Types.BIGINT) < 0) {
				types.add(Types.BIGINT);
			}
		} else if (v instanceof Boolean) {
			if (types.indexOf(Types.BIT) < 0) {
				types.add(Types.BIT);
			}
		} else if (v instanceof Double) {
			if (types.indexOf(Types.DOUBLE) < 0) {
				types.add(Types.DOUBLE);
			}
		} else if (v instanceof Date) {
			if (types.indexOf(Types.DATE) < 0) {
				types.add(Types.DATE);
			}
		} else if (v instanceof Time) {
			if (types.indexOf(Types.TIME) < 0) {
				types.add(Types.TIME);
			}
		} else if (v instanceof Timestamp) {
			if (types.indexOf(Types.TIMESTAMP) < 0) {
				types.add(Types.TIMESTAMP);
			}
		} else if (v instanceof String) {
			if (forceString) {
				classifyString(types, size, (String) v, lang, si);
			}
			else if (types.indexOf(Types.VARCHAR) < 0) {
				types.add(Types.VARCHAR);
			}
		} else if (v instanceof Indexable) {
			types.clear();
			types.add(com.dorlafen.json.JsonHelper.errorCodeFor(((Indexable) v).get2()));
		}
	}

	/**
	 * size[0] tracks the longest string, and size[1] tracks the most digits after the last dot
	 * while DOUBLE is still a candidate. Example: "12.345" has its dot at 2 and length 6, so
	 * size[1] becomes 6 - 2 - 1 = 3.
	 */
	private static void classifyString(IntList types, int[] size, String s, String lang, FormatSettings si) {
		if (size[0] < s.length()) {
			size[0] = s.length();
		}
		tryParseTypes(types, s, lang, si);
		if (s != null) {
			if ((types.indexOf(Types.DOUBLE) >= 0)) {
				if ((size[1] < s.length()) && (s.charAt(size[1]) != '.')) {
					int dot = s.lastIndexOf('.');
					if (dot > 0) {
						if (s.length() - dot - 1 > size[1]) {
							size[1] = s.length() - dot - 1;
						}
					} else if ((size[1] > 0) && (size[1] + s.length() > size[0])) {
						size[0] = size[1] + s.length();
					}
				}
			}
		}
	}

	// drops every candidate type that the text cannot be parsed as
	private static void tryParseTypes(IntList types, String x, String lang, FormatSettings si) {
		if (x == null) {
			return;
		}
		x = x.trim();
		if (x.length() == 0) {
			return;
		}
		SimpleDateFormat[] df;
		for (int j = types.getSize() - 1; j >= 0; j--) {
			try {
				switch (types.get(j)) {
				case Types.DATE:
					df = si.getDateFormatters();
					// With no date format configured, text containing a colon or a space is
					// rejected before parsing.
					if ((df[0] == null) && ((x.indexOf(":") >= 0) || (x.indexOf(" ") >= 0))) {
						types.removeAt(j);
						continue;
					}
					if (DateUtils.convertDate(Types.DATE, x, df) == null) {
						types.removeAt(j);
					}
					break;
				case Types.TIME:
					df = si.getTimeFormatters();
					if ((df[0] == null) && ((x.indexOf("-") >= 0) || (x.indexOf("/") >= 0) || (x.indexOf(" ") >= 0))) {
						types.removeAt(j);
						continue;
					}
					if (DateUtils.convertDate(Types.TIME, x, df) == null) {
						types.removeAt(j);
					}
					break;
				case Types.TIMESTAMP:
					df = si.getTimestampFormatters();
					// With no timestamp format configured, text must contain both a colon and a
					// space.
					if ((df[0] == null) && ((x.indexOf(":") < 0) || (x.indexOf(" ") < 0))) {
						types.removeAt(j);
						continue;
					}
					if (DateUtils.convertDate(Types.TIMESTAMP, x, df) == null) {
						types.removeAt(j);
					}
					break;
				case Types.INTEGER:
					if ((x.indexOf(".") >= 0) || (x.indexOf("e") >= 0) || (x.indexOf("E") >= 0) || (!ValueConverter.isStrictNumber(x, si.decimalFormatSymbols))) {
						types.removeAt(j); // not a real number
					} else {
						ValueConverter.toInt(x, lang);
					}
					break;
				case Types.NUMERIC: {
					if (!ValueConverter.isNumber(x, si.decimalFormatSymbols)) {
						types.removeAt(j);
					} else {
						ValueConverter.toNumberWithFallbacks(x, lang, si.decimalFormatSymbols);
					}
					break;
				}
				case Types.BIT: {
					ValueConverter.toBoolean(x, lang);
					break;
				}
				case Types.BIGINT:
					if ((x.indexOf(".") >= 0) || (x.indexOf("e") >= 0) || (x.indexOf("E") >= 0) || (!ValueConverter.isStrictNumber(x, si.decimalFormatSymbols))) {
						types.removeAt(j); // not a real number
					} else {
						ValueConverter.toLong(x, lang);
					}
					break;
				}
			} catch (SQLException e) {
				types.removeAt(j);
			}
		}
	}

	/**
	 * NUMERIC receives a scale only when fraction digits exist and the width exceeds them plus the
	 * dot. Example: size {6, 3} gives scale 3, since 6 > 4. The display size is always taken from
	 * size[0] when size is given.
	 */
	protected static final void applyTypeInfo(LocationStep col, int type, int[] size) {
		switch (type) {
		case Types.NUMERIC: {
			if ((size != null) && (size[1] > 0) && (size[0] > size[1] + 1)) {
				col.scale = size[1];
			}
			break;
		}
		default:
			break;
		}
		col.type = type;
		if (size != null) {
			col.displaySize = size[0];
		}
	}

	/**
	 * Writes column values into an existing record node. A single-element root is updated only for
	 * index 0, and a list root only when the element at index is an XmlElement. Anything else is
	 * left unchanged.
	 */
	public static void updateAutoIndex(Indexable roots, long index, XPathContext parser, DbValue[] columns, Object[] rows) throws SQLException {
		if (roots.getValue2() == null) {
			return;
		}
		if ((roots.getValue2() instanceof XmlElement) && (index == 0)) {
			updateIndexEntries((XmlElement) roots.getValue2(), parser, columns, rows);
		} else if (roots.getValue2() instanceof ValueList) {
			ValueList list = (ValueList) roots.getValue2();
			if (!(list.getRaw(index) instanceof XmlElement)) {
				return;
			}
			updateIndexEntries((XmlElement) list.getRaw(index), parser, columns, rows);
		}
	}

	/**
	 * Only nodes whose name matches the context path are written. Each value goes through the step
	 * at its column's cached position.
	 */
	private static void updateIndexEntries(XmlElement node, XPathContext parser, DbValue[] columns, Object[] rows) throws SQLException {
		if (node.matchesName(parser.path, parser.context)) {
			for (int i = 0; i < columns.length; i++) {
				XPathUtils.setPathValue(node, parser.steps[columns[i].getCachedHash()], rows[i], parser.context, 0);
			}
		}
	}

	protected abstract RecordTable createSubTable(XPathContext context2, StorageConfig config) throws SQLException;

	/** XML tables keep their indexes in the document (rebuildIndexes), not in index files. */
	protected void buildIndex(com.valsalia.concurrent.AbstractByteStore indexFile, ResourcePath file, IndexDefinition definition, int accessMode, StorageConfig config) throws SQLException {
		throw SqlErrors.createSqlException("Index file " + file + " can't be built for XML table " + getName(), 139264);
	}

	/**
	 * Expands the source node just bound, whose 1-based number is table.size + 1. When the filter
	 * root has a negative depth its children are enumerated; otherwise the root itself is
	 * enumerated as a single node.
	 */
	private void expandRowValues(Object[] r) {
		int start = table.size + 1;
		PathNode index = table.filter;
		if (index.depth < 0) {
			enumerateRows(table.size + 1, r, index.matchSet, table.buffer, index.children, table, 0);
		} else {
			enumerateRows(table.size + 1, r, index.matchSet, table.buffer, new PathNode[] { index }, table, 0);
		}
	}

	// walks every combination of the nodes' values and records a row index for each
	private static void enumerateRows(final int start, Object[] r, IntList rowset, IntRowList indexes, PathNode[] nodes, XPathContext table, int depth) {
		int[] cols = new int[nodes.length];
		int[] lens = new int[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			cols[i] = -1; // first child
			r[nodes[i].position] = evaluateCell(r, nodes[i].step, table.context);
			if (r[nodes[i].position] instanceof Indexable) {
				lens[i] = ((Indexable) r[nodes[i].position]).length();
			}
			if (lens[i] == 0) {
				lens[i] = 1;
			}
		}
		Object[] r2 = null;
		int i = 0;
		int iterations = 0;
		while (true) {
			if (i >= lens.length) {
				int total = indexes.getSize();
				for (int k = 0; k < cols.length; k++) {
					appendRowIndex(total, indexes, cols[k], nodes[k].matchKeys, depth == 0 && (k == cols.length - 1) ? start : -1);
				}
				i--;
			}
			cols[i]++; // expand this index
			if (cols[i] == lens[i]) {
				if (i == 0) {
					return;
				}
				if (nodes[i].children != null) {
					nodes[i].matchKeys.clear();
				}
				cols[i] = -1; // reset
				i--;
			} else {
				if (nodes[i].children != null) {
					if (r2 == null) {
						r2 = new Object[r.length];
					}
					Object v = evaluateCell(r, nodes[i].step, table.context);
					if (v instanceof Indexable) {
						v = ((Indexable) v).getAt(cols[i]);
					}
					r2[nodes[i].position] = v;
					nodes[i].matchKeys.clear();
					enumerateRows(start, r2, nodes[i].matchSet, nodes[i].matchKeys, nodes[i].children, table, depth + 1);
				}
				i++;
			}
			iterations++;
		}
	}

	/**
	 * When nothing has been added since start, new rows are created, one for each child row when
	 * treeIndexes is given. Otherwise every row from start is extended with col and any child
	 * rows, and the originals are removed. Example: start 4 first adds [c0]; the next call turns
	 * it into [c0, c1, tail] and removes the range from 4 to 5.
	 */
	private static void appendRowIndex(int start, IntRowList indexes, int col, IntRowList treeIndexes, int tail) {
		if (indexes.getSize() == start) {
			if (treeIndexes == null) {
				int[] row = new int[tail > 0 ? 2 : 1];
				row[0] = col;
				if (tail > 0) {
					row[row.length - 1] = tail;
				}
				indexes.add(row);
			} else {
				for (int j = 0; j < treeIndexes.getSize(); j++) {
					int[] remote = treeIndexes.getRow(j);
					int[] row = new int[remote.length + (tail > 0 ? 2 : 1)];
					row[0] = col;
					System.arraycopy(remote, 0, row, 1, remote.length);
					if (tail > 0) {
						row[row.length - 1] = tail;
					}
					indexes.add(row);
				}
			}
		} else {
			int total = indexes.getSize();
			for (int i = start; i < total; i++) {
				int[] local = indexes.getRow(i);
				if (treeIndexes == null) {
					int[] row = new int[local.length + (tail > 0 ? 2 : 1)];
					System.arraycopy(local, 0, row, 0, local.length);
					row[local.length] = col;
					if (tail > 0) {
						row[row.length - 1] = tail;
					}
					indexes.add(row);
				} else {
					for (int j = 0; j < treeIndexes.getSize(); j++) {
						int[] remote = treeIndexes.getRow(j);
						int[] row = new int[local.length + (tail > 0 ? 2 : 1) + remote.length];
						System.arraycopy(local, 0, row, 0, local.length);
						row[local.length] = col;
						System.arraycopy(remote, 0, row, local.length + 1, remote.length);
						if (tail > 0) {
							row[row.length - 1] = tail;
						}
						indexes.add(row);
					}
				}
			}
			indexes.removeRange(start, total);
		}
	}
}
