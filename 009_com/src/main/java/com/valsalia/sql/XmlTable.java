/*
 * Provides an abstract SQL table whose rows are nodes of an XML tree held in a TableContext, with
 * each column a PathStep evaluated against a row. Reads go through fetchRow, which binds a row
 * node directly, or, when selectedIndexes is set, expands nested node lists lazily into flat index
 * rows in tableContext.buffer via fillNext, walkMappings and extendRows. Inserts, updates and
 * deletes are written to the tree at once, or, for row sources of kind 2, 4 or 8 with no pending
 * lock work, recorded so that commitChange applies them later or rollbackChange undoes them.
 * Column types of untyped paths are inferred from sampled values through collectType,
 * collectString and pickType.
 */
package com.valsalia.sql;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import com.dorlafen.global.BooleanMatcher;
import com.dorlafen.cache.CacheConfig;
import com.dorlafen.cache.LargeObjectHandle;
import com.dorlafen.cache.VirtualFile;
import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.BooleanHolder;
import com.dorlafen.global.ByteCursor;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.DateFormatter;
import com.dorlafen.global.DelimitedName;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.INode;
import com.dorlafen.global.IntKeyMap;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntRowList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.SeedSource;
import com.dorlafen.global.Sized;
import com.dorlafen.global.XPathWildcard;
import com.dorlafen.json.JsonUtil;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.XPathOp;
import com.valsalia.aggregate.Operators;
import com.valsalia.xml.XmlArray;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.xpath.EvalContext;
import com.valsalia.xml.xpath.PathStep;
import com.valsalia.xml.xpath.StepMapping;
import com.valsalia.xml.xpath.TableContext;
import com.valsalia.xml.xpath.XPathEvaluator;

public abstract class XmlTable extends BaseTable {

	/**
	 * Shared with copies made by the copy constructor; when null, syncFile does nothing and
	 * getBufferSize falls back to 4096.
	 */
	FileAccess fileAccess = null;

	public TableContext tableContext = null;
	/**
	 * Sample limit for type inference, taken from evalContext.size or copied from the source
	 * table; rebuildColumns passes it to createColumn, where 0 means every row.
	 */
	int rowBase;
	ColumnContext columnContext;

	
	/**
	 * Number of entries in xmlColumns that report isHidden; rebuildColumns recomputes it and
	 * getVisibleColumnCount subtracts it.
	 */
	private int hiddenCount = 0;

	private VirtualFile virtualFile;

	
	/**
	 * Seeds the candidate list in createColumn; a narrowed type is chosen only when the list ends
	 * with between 1 and 6 entries, fewer than this array's seven.
	 */
	protected static final int[] PREFERRED_TYPES = { Types.INTEGER,
			Types.BIGINT, Types.DOUBLE, Types.DATE, Types.TIME,
			Types.TIMESTAMP, Types.BIT };

	/**
	 * The supported SQL types list.
	 */
	public static final int[] SUPPORTED_TYPES = { Types.INTEGER,
			Types.BIGINT, Types.NUMERIC, Types.DATE, Types.TIME,
			Types.TIMESTAMP, Types.BIT };

	/**
	 * No row limit by default.
	 */
	@Override
	protected int defaultRowLimit() {
		return -1;
	}

	/**
	 * Offsets are used as given, with no clamping; addOffset is the method that keeps positions
	 * from going below 0.
	 */
	@Override
	protected final long normalizeOffset(long offset) throws SQLException {
		return (offset);
	}

	/**
	 * Moves a row position by delta places, never below 0.
	 * 
	 * @param offset
	 *            the old row position
	 * @param delta
	 *            delta places to move
	 */
	@Override
	protected final long addOffset(ScanContext c, long offset, long delta)
			throws SQLException {
		// Example: offset 3 with delta -5 gives -2, clamped to 0; there is no upper bound, so
		// positions past the last row are left for scanRows and isPastEnd.
		offset += delta;
		if (offset < 0)
			offset = 0;
		return offset;
	}

	private void syncFile() throws SQLException {
		if (fileAccess != null) {
			fileAccess.sync();
		}
	}

	private int getBufferSize() {
		return fileAccess == null ? 4096 : fileAccess.getCacheSize();
	}

	/**
	 * Copy constructor: the new table shares fileAccess, virtualFile, rowBase and columnContext
	 * with the source and inherits its dirty flag, but uses the given TableContext; a shared
	 * FileAccess is set to mode 6 and registered again.
	 */
	protected XmlTable(XmlTable source, TableContext tableContext,
			CacheConfig config) throws SQLException {
		// The source's buffer size is its FileAccess cache size, or 4096 when it has none.
		super(source.tableName, source.getTableName(), source.getBufferSize(),
				3, config.timeout, config.mode);
		rowBase = source.rowBase;
		columnContext = source.columnContext;

		fileAccess = source.fileAccess;
		virtualFile = source.virtualFile;
		if (fileAccess != null) {
			fileAccess.setAccessMode(6);
			FileRegistry.register(fileAccess);
		}

		this.tableContext = tableContext;
		dirty = source.dirty;
	}

	/**
	 * After the superclass setup it takes the sample limit from evalContext.size, registers any
	 * FileAccess in mode 6 and upgrades it to mode 3 when accessMode is a write mode, then
	 * prepares the context and clears dirty.
	 */
	protected XmlTable(String tableName, FileAccess fileAccess,
			VirtualFile virtualFile, TableContext tableContext,
			String tableAlias, EvalContext evalContext, ColumnContext columnContext,
			int accessMode, int tableType, int lockTimeout, int mode)
			throws SQLException {
		super(tableName, tableAlias, accessMode, tableType, lockTimeout, mode);

		rowBase = evalContext.size;
		this.columnContext = columnContext;
		this.fileAccess = fileAccess;
		this.virtualFile = virtualFile;
		if (this.fileAccess != null) {
			this.fileAccess.setAccessMode(6);
			FileRegistry.register(this.fileAccess);
			if (BooleanMatcher.isWriteMode(accessMode)) {
				this.fileAccess.upgradeAccess(3);
			}
		}
		this.tableContext = tableContext;
		// The static call works on the context instance passed in, with rowBase and evalContext;
		// its return value is not used.
		TableContext.build(this.tableContext, null, rowBase, evalContext);
		dirty = false;
	}

	/**
	 * Takes the flags from config and rebuilds all columns, so each XmlColumn is registered with
	 * these flags.
	 */
	@Override
	protected void setColumnFlags(int tableMode, CacheConfig config)
			throws SQLException {
		columnFlags = config.defaultFlags;
		rebuildColumns();
	}

	/**
	 * Creates one XmlColumn per entry of tableContext.columns, in the same order, so xmlColumns[i]
	 * describes path i; the whole array then replaces the registry's columns.
	 */
	private void rebuildColumns() throws SQLException {
		xmlColumns = new XmlColumn[tableContext.columns.length];
		hiddenCount = 0;
		for (int i = 0; i < tableContext.columns.length; i++) {
			// In row mode max is -1, which makes createColumn skip sampling; otherwise rowBase is
			// the limit, with 0 read as all rows.
			xmlColumns[i] = createColumn(i, tableContext.rowMode ? -1 : rowBase);
			if (xmlColumns[i].isHidden()) {
				hiddenCount++;
			}
		}
		getColumnRegistry().setColumns(xmlColumns, columnFlags);
		
	}

	/**
	 * Does nothing unless aliasIndex is true; creates the column index and name matcher on first
	 * use, then seeds an empty index with RECNO() mapped to -2 and __rowid__ mapped to -1.
	 */
	@Override
	protected synchronized void initRowIndex(boolean aliasIndex,
			boolean indexCase, int tableMode, CacheConfig config)
			throws SQLException {
		if (!aliasIndex)
			return;

		if (getColumnIndex() == null) {
			setColumnIndex(new KeyValueStore());
			rowNames = new NameMatcher(config.nameFormat);
		}
		// aliasIndex is always true past the early return; the size check makes the two
		// pseudo-column entries get added only to an empty index.
		if (aliasIndex && getColumnIndex().size() == 0) {
			checkOpen();
			getColumnIndex().add("RECNO()", -2);
			getColumnIndex().add("__rowid__", -1);
		}
	}

	/**
	 * Count of the columns that are not hidden.
	 */
	@Override
	public int getVisibleColumnCount() {
		return xmlColumns.length - hiddenCount;
	}

	/**
	 * Kept parallel to tableContext.columns; rebuildColumns and alterTable replace both together
	 * so entry i of each refers to the same column.
	 */
	private XmlColumn[] xmlColumns;

	@Override
	protected XPathOp findColumn(ScanContext c, DelimitedName name)
			throws SQLException {
		XPathOp found = super.findColumn(c, name);
		if (found == null && name.size() == 1
				&& name.getJoined().length() > 0) {
			String s = name.getString(0);
			int type = TableContext.keyToCode(s);
			if (type > 0) {
				PathStep step = new PathStep(s);
				found = new XmlColumn(step, type, null);
				// The default SQL type follows the kind of the table's data node; code 100002
				// overrides it with VARCHAR of size 255.
				int sqlType = JsonUtil.typeOf(tableContext.getData().getKind());
				switch (type) {
				case 100002:
					sqlType = Types.VARCHAR;
					found.setSize(255);
					break;
				}

				found.setType(sqlType);
				getColumnRegistry().add(found, columnFlags);
			} else if (name.getJoined().charAt(0) != '@') {
				found = super.findColumn(c, new DelimitedName('@'
						+ name.getJoined()));
			}
		}
		return found;
	}

	@Override
	protected RowFilter createRowFilter(ColumnRef c, XPathWildcard wildcard,
			int linkType, XPathOp column, String key, CacheConfig config)
			throws SQLException {
		// The table must still be open; the filter keeps a reference to this table.
		checkOpen();
		return new XmlRowFilter(this, c, wildcard, linkType, column, key);
	}

	/**
	 * The superclass closes first; the nested finally blocks set fileAccess and tableContext to
	 * null even if super.close or releaseAccess throws.
	 */
	@Override
	public void close() throws SQLException {
		try {
			super.close();

			synchronized (this) {
				try {
					if (fileAccess != null) {
						fileAccess.releaseAccess(6, 0);
					}
				} finally {
					fileAccess = null;
				}
			}
		} finally {
			tableContext = null;
		}
	}

	@Override
	protected LargeObjectHandle createHandle(Object key, long k, boolean memo,
			int type) throws SQLException {
		// The large-object key passed on is k shifted by toRecordId, with 1L and the memo flag.
		return new XPathExprList(key, toRecordId(k), 1L, memo);
	}

	/**
	 * Adds a fixed offset of 0x0100000000000000 to k; for example k = 5 gives 0x0100000000000005.
	 * Subclasses may override it.
	 */
	protected long toRecordId(long k) throws SQLException {
		return 0x0100000000000000L + k;
	}

	@Override
	public VirtualFile getVirtualFile() {
		return virtualFile;
	}

	/**
	 * The result depends only on tableContext. Without a row filter it is the number of row nodes;
	 * with one it is the size of buffer once counter has reached that number (every source row
	 * expanded), and Integer.MAX_VALUE before that, so scans go on until fetchRow returns null.
	 */
	@Override
	public long getRowCount(boolean real, int rowLimit) throws SQLException {
		int length = getRowLimit(tableContext.getRowsObject());
		if (tableContext.selectedIndexes != null) {
			if (tableContext.counter == length) {
				length = tableContext.buffer.size();
			} else {
				length = Integer.MAX_VALUE;
			}
		}
		return length;
	}

	/**
	 * When JsonUtil.isEmpty reports the rows object, it counts as one row if its entry at position
	 * 1 is VIRTUAL_ROW, else as the size of its value list; an XmlElement with neither text nor a
	 * child counts as 0 rows and anything else as 1.
	 */
	private int getRowLimit(Sized column) {
		if (JsonUtil.isEmpty(column)) {
			if (column.get(1) == INode.VIRTUAL_ROW) {
				// single line node
				return 1;
			}

			return ((AbstractObjectList) column.getValue()).size();
		}
		if (column instanceof XmlElement) {
			XmlElement element = (XmlElement) column;
			if (element.getText() == null && element.getChildNode() == null) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Resolves the alias to its XmlColumn and reads the value from the bound row array: by the
	 * column's position in tableContext when its name is found there, otherwise by column.index()
	 * in the array, otherwise by a coded key looked up from buffer[0]. A null row gives null.
	 */
	@Override
	protected Object fetchValue(Object row, XPathOp operator,
			int fiXmlFormat, String encoding) throws SQLException {
		Object father = null;
		Object[] buffer = (Object[]) row;
		XmlColumn column = (XmlColumn) (((ColumnAlias) operator).resolve());
		if (buffer != null) {
			// The lookup is keyed on both the column's hashCode and its name.
			int index = tableContext.indexOfName(column.hashCode(), column
					.getName());
			if (index >= 0) {
				father = stepValue(buffer, index >= 0 ? tableContext.columns[index]
						: null);
			} else if (buffer[0] != null) {
				if (buffer.length > column.index()) {
					father = buffer[column.index()];
				} else {
					int code = TableContext.keyToCode(column.getName());
					if (code > 0) {
						father = TableContext.getValueByCode(buffer[0], code, tableContext.context.columns);
					} else if (buffer.length > column.index()) {
						father = buffer[column.index()];
					}
				}
			}
		}

		// Only DATE, TIME and TIMESTAMP columns that are TextColumns with a String value are
		// converted; every other value falls out of the switch and is returned as found.
		switch (operator.getType()) {
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			if ((father instanceof String)
					&& column instanceof TextColumn) {
				return TextColumn.bindText((String) father, column, encoding);
			}
		}
		return father;
	}

	@Override
	public boolean isPastEnd(long position, CacheConfig config)
			throws SQLException {
		// With a row filter the count stays Integer.MAX_VALUE until every source row has been
		// expanded, so no position is past the end before then.
		return (position > getRowCount(false, config.timeout) && position > getRowCount(true, config.timeout));
	}
	
	/**
	 * For lock modes 2, 4 and 8 it checks each position in the window first and fails with error
	 * 270338 on the first locked one, before reading anything. It then reads from offset onward,
	 * skipping positions for which fetchRow returns null, so the cursor may get fewer rows than
	 * limit; read errors are wrapped with the starting rowid.
	 */
	@Override
	protected void scanRows(ScanContext c, long offset, RowCursor cursor, int limit, CacheConfig config) throws SQLException {
		checkOpen();
		LockState lockState = (c == null ? null : c.getLock());

		if (lockState != null) {
			switch (lockState.mode) {
			case 2:
			case 4:
			case 8:
				if (!cursor.isDone()) {
					for (int i = 0; i < limit; i++) {
						// The window checked is offset through offset + limit - 1.
						if (isRecordLocked(lockState, offset + i, config.timeout)) {
							throw ErrorFactory
									.create(
											"Failed to read Record of "
													+ (offset + i)
													+ " in "
													+ getTableName()
													+ " since it has been locked by another process",
											270338);
						}
					}
				}
				break;
			}
		}

		// The cursor is reset before the range checks, so a rejected offset leaves it empty rather
		// than holding rows from an earlier scan.
		cursor.reset(0);
		long position = 0;
		try {
			position = offset;
			if (offset <= 0)
				return;
			// A scan starting beyond position Integer.MAX_VALUE returns no rows. A start of 0 or
			// below also returns none.
			if (offset > Integer.MAX_VALUE)
				return;

			while (limit > 0) {
				// Checked on each pass because with a row filter the count only becomes exact once
				// fetchRow has expanded every source row.
				if (position > getRowCount(false, 0))
					return;
				// A null record, from a VIRTUAL_ROW slot or a filter that has run out, is skipped
				// but still uses up one step of limit.
				Object[] record = fetchRow(position);
				if (record != null) {
					cursor.setRow(cursor.currentIndex(), record);
					cursor.setRowId(cursor.currentIndex(), position);
					cursor.next();
				}
				limit--;
				position++;
			}
		} catch (SQLException e) {
			throw ErrorFactory.create(
					"Failed to go Rowid " + (offset) + " of table " + getTableName() + ":" + e.getMessage(), e);
		}
	}

	/**
	 * With remove false it returns false at once. Otherwise the row is deleted in the tree now
	 * (prepared) or only recorded for commitChange; returns false when the row has no old values.
	 */
	@Override
	protected boolean deleteRow(RowSource rowSource, long rowId, boolean remove,
			CacheConfig config, String encoding) throws SQLException {
		if (!remove)
			return false;
		checkOpen();

		LockState lockState = rowSource.getLock();
		boolean prepared;
		// prepared is false only for row source kinds 2, 4 and 8 while lockState.pending is 0;
		// those changes are recorded, not written. Every other case calls prepareRow and writes at
		// once.
		switch (rowSource.getKind()) {
		case 2:
		case 4:
		case 8:
			if (lockState.pending == 0) {
				prepared = false;
				break;
			}
			// falls through
		default:
			prepared = true;
			prepareRow(rowSource);
			break;
		}

		LargeObjectHandle handle = null;
		// A row id below 1 is an error only when prepared; otherwise no record lock is taken and
		// the old values come from the row source alone.
		if (rowId < 1) {
			if (prepared) {
				throw ErrorFactory.create(
						"Failed to delete because of an invalid record number: "
								+ rowId + "!", 393216);
			}
		} else {
			handle = lockRecord(lockState, rowId, false, config.timeout);
		}
		try {
			Object[] oldValues = fetchOldRow(rowSource, rowId, prepared, encoding);
			// The finally block still runs, releasing any lock taken above.
			if (oldValues == null)
				return false;

			if (tableContext.selectedIndexes != null) {// filter row enabled
			}

			if (prepared) {
				// refresh takes the 0-based index, so row 1 is slot 0; the listener is told after
				// the file sync.
				tableContext.refresh(rowId - 1, false);
				syncFile();
				if (getListener() != null) {
					getListener().delete(rowId, oldValues, encoding);
				}
			}

			// When no lock work is pending the delete is recorded with op code 72, which
			// commitChange and rollbackChange treat as a delete: kinds 2, 4 and 8 also log a
			// RowChange and fall through, kind 1 only adds the ChangeRecord. handle is then set to
			// null so the finally block passes null instead of the handle the ChangeRecord now
			// holds.
			if (lockState.pending == 0) {
				switch (rowSource.getKind()) {
				case 2:
				case 4:
				case 8:
					((MutableRowSource) rowSource).logChange(
							72, new RowChange(
									rowId, oldValues, null));
					// falls through
				case 1:
					lockState.add(new ChangeRecord(rowSource, handle,
							72, rowId,
							oldValues, null, config.timeout, encoding));
					handle = null;
					break;
				default:
					break;
				}

				if (prepared) {
					flushRow(rowSource);
				}
			}

			return true;
		} catch (SQLException err) {
			throw ErrorFactory.create(
					"Failed to "
							+ (remove ? "delete" : "recall")
							+ " Record " + rowId + " of table " + getTableName()
							+ ":" + err.getMessage(), err);
		} finally {
			unlockRecord(rowId, handle);
		}
	}

	/**
	 * Builds a full row from tableContext.columnValues overlaid with batchValues at each column's
	 * index, then appends it now (prepared) or records it with a row id from nextRowId. Returns
	 * the new row id and, when asked, adds it to generatedKeys.
	 */
	@Override
	protected long insertRecord(RowSource rowSource, long rowId, XPathOp[] columns,
			Object[] batchValues, WritableSource generatedKeys, CacheConfig config, String encoding) throws SQLException {
		checkOpen();

		LockState lockState = rowSource.getLock();
		boolean prepared;
		long newRowId;
		switch (rowSource.getKind()) {
		case 2:
		case 4:
		case 8:
			if (lockState.pending == 0) {
				prepared = false;
				newRowId = ((MutableRowSource) rowSource).nextRowId();
				break;
			}
			// falls through
		default:
			prepared = true;
			prepareRow(rowSource);
			newRowId = 0L;
			break;
		}

		LargeObjectHandle handle = null;

		try {
			Object[] newValues = new Object[tableContext.columns.length];
			// A copy, so converting newValues in place in appendRow leaves
			// tableContext.columnValues unchanged.
			System.arraycopy(tableContext.columnValues, 0, newValues, 0,
					newValues.length);

			for (int i = 0; i < columns.length; i++) {
				XPathOp column = columns[i];
				if (column instanceof ColumnAlias) {
					column = ((ColumnAlias) column).resolve();
				}
				int colIndex = column.index();
				// Columns whose index is beyond the row length are ignored.
				if (colIndex < newValues.length) {
					newValues[colIndex] = batchValues[i];
				}
			}

			if (prepared) {
				// appendRow converts newValues in place, so the listener and any ChangeRecord get
				// the converted values; the record lock is taken only after the row exists.
				newRowId = appendRow(newValues, encoding);
				syncFile();
				handle = lockRecord(lockState, newRowId, false, config.timeout);
				if (getListener() != null) {
					getListener().insert(newRowId, newValues, encoding);
				}
			}

			// Op code 68 is what commitChange treats as an insert; ownership of handle passes to
			// the ChangeRecord, as in deleteRow.
			if (lockState.pending == 0) {
				switch (rowSource.getKind()) {
				case 2:
				case 4:
				case 8:
					((MutableRowSource) rowSource).logChange(
							68, new RowChange(
									newRowId, null, newValues));
					// falls through
				case 1:
					lockState.add(new ChangeRecord(rowSource, handle,
							68, newRowId, null,
							newValues, config.timeout, encoding));
					handle = null;
					break;
				default:
					break;
				}

				if (prepared) {
					flushRow(rowSource);
				}
			}

			// On first use the generated-keys set gets a single __rowid__ column of type BIGINT;
			// each insert adds a one-element row holding the new id.
			if (WritableSource.wantsRowId(generatedKeys)) {
				if (generatedKeys.values == null) {
					generatedKeys.columnInfo = new ColumnInfo(null, 0, "__rowid__", Types.BIGINT,
							0, 11, 0, 0, null);
					generatedKeys.values = new ObjectArrayList(1);
				}
				generatedKeys.values.add(new Object[] { Equality.fromLong(newRowId) });
			}

			return newRowId;
		} catch (SQLException err) {
			throw ErrorFactory.create("Failed to insert a new record into table  "
					+ getTableName() + ":" + err.getMessage(), err);
		} finally {
			// If appendRow throws, newRowId is still 0 here.
			unlockRecord(newRowId, handle);
		}
	}

	/**
	 * Applies a recorded change for row source kinds 2, 4 and 8; other kinds return at once. -72
	 * and 68 append the values and lock the new row, storing its boxed id in rowKey; 71 rewrites
	 * the row; 72 refreshes its slot. The row is flushed and the listener gets the matching
	 * insert, update or delete. Failures are raised as error 262144 chained to the cause.
	 */
	@Override
	public void commitChange(ChangeRecord record) throws SQLException {
		long rowId;

		switch (record.rowSource.getKind()) {
		case 2:
		case 4:
		case 8:
			checkOpen();
			prepareRow(record.rowSource);
			// Saved before the switch so the original key can be put back if the append succeeds
			// but a later step fails.
			long rid = record.getRowIdValue();
			try {

				rowId = 0;
				switch (record.opType) {
				case -72:
				case 68:
					rowId = appendRow(record.getValues(), record.encoding);
					syncFile();
					record.rowKey = Equality.boxRowId(rowId);
					record.rowHandle = lockRecord(record.rowSource.getLock(),
							record.rowKey, false, record.lockTimeout);
					break;
				case 71:
					rowId = record.getRowIdValue();
					writeValues(rowId, record.getValues(), record.encoding);
					syncFile();
					break;
				case 72:
					rowId = record.getRowIdValue();
					tableContext.refresh(rowId - 1, false);
					syncFile();
					break;
				default:
					break;
				}

				flushRow(record.rowSource);

				if (getListener() != null) {
					switch (record.opType) {
					case -72:
					case 68:
						getListener().insert(rowId, record.newValues,
								record.encoding);
						break;
					case 71:
						getListener().update(rowId, record.oldValues,
								record.newValues, record.encoding);
						break;
					case 72:
						getListener().delete(rowId, record.oldValues,
								record.encoding);
						break;
					}
				}
				return;
			} catch (SQLException err) {
				if (record.opType == 68) {
					unlockRecord(record.rowKey, record.rowHandle);
					record.rowHandle = null;
					record.rowKey = Equality.boxRowId(rid);
				}
				SQLException r = ErrorFactory.create(
						"Failed to commit Record " + (record.rowKey)
								+ " of table " + getTableName() + ":"
								+ err.getMessage(),
						262144);
				r.setNextException(err);
				throw r;
			}
		default:
			return;
		}

	}

	/**
	 * For kinds 2, 4 and 8 without quiet, the row source undoes its own log entry and the record
	 * lock is released, since the change never reached the tree; with quiet the switch breaks and
	 * the undo goes through the tree like other kinds. There, inserts are undone by refreshing the
	 * slot and updates and deletes by writing oldValues back; the listener gets the inverse event,
	 * and finally releases the lock.
	 */
	@Override
	public void rollbackChange(ChangeRecord record, boolean quiet)
			throws SQLException {
		long rowId;
		switch (record.rowSource.getKind()) {
		case 2:
		case 4:
		case 8:
			if (quiet) {
				break;
			}
			MutableRowSource rs = (MutableRowSource) record.rowSource;
			rs.onRollback(record);
			unlockRecord(record.rowKey, record.rowHandle);
			record.rowHandle = null;
			return;
		default:
			break;
		}

		checkOpen();
		prepareRow(record.rowSource);

		try {
			rowId = record.getRowIdValue();

			switch (record.opType) {
			case -72:
			case 68:
				tableContext.refresh(rowId - 1, false);
				break;
			case 71:
			case 72:
				writeValues(rowId, record.getOldValues(), record.encoding);
				syncFile();
				break;
			default:
				break;
			}

			flushRow(record.rowSource);
			if (getListener() != null) {
				switch (record.opType) {
				case -72:
				case 68:
					getListener().delete(rowId, record.newValues,
							record.encoding);
					break;
				case 71:
					getListener().update(rowId, record.newValues,
							record.oldValues, record.encoding);
					break;
				case 72:
					getListener().insert(rowId, record.oldValues,
							record.encoding);
					break;
				}
			}
		} catch (SQLException err) {
			SQLException r = ErrorFactory.create(
					"Failed to rollback Record " + (record.rowKey) + " of table "
							+ getTableName() + ":" + err.getMessage(),
					262144);
			r.setNextException(err);
			throw r;
		} finally {
			unlockRecord(record.rowKey, record.rowHandle);
			record.rowHandle = null;
		}
	}

	/**
	 * columns is either a flat XPathOp[] paired with fixedValues, or XPathOp[][] groups where a
	 * group of several columns takes an Object[] of values. indexes marks positions whose value
	 * comes from batchValues, converted from config.encoding to encoding. Unchanged assignments
	 * are dropped; if nothing is left, rowId is returned without a write.
	 */
	@Override
	protected long updateRow(RowSource rowSource, long rowId, Object columns,
			Object[] fixedValues, Object[] batchValues,
			int[] indexes, boolean remove, CacheConfig config, String encoding)
			throws SQLException {
		if (remove) {
			if (!deleteRow(rowSource, rowId, false, config, encoding) || fixedValues.length == 0) {
				return 0;
			}
		}
		
		checkOpen();
		LockState lockState = rowSource.getLock();
		
		boolean prepared;
		
		switch (rowSource.getKind()) {
		case 2:
		case 4:
		case 8:
			if (lockState.pending == 0) {
				prepared = false;
				break;
			}
			// falls through
		default:
			prepared = true;
			prepareRow(rowSource);
			break;
		}
		LargeObjectHandle handle = null;

		if (rowId < 1) {
			if (prepared) {
				throw ErrorFactory.create(
						"Failed to update data because of an invalid record number: "
								+ rowId + "!", 393216);
			}
		} else {
			handle = lockRecord(lockState, rowId, false, config.timeout);
		}
		try {
			Object[] oldValues = fetchOldRow(rowSource, rowId, prepared, encoding);
			XPathOp[] remains;
			if (columns instanceof XPathOp[]) {
				remains = (XPathOp[]) columns;
				if (indexes != null)
					for (int i = 0; i < indexes.length; i++)
						fixedValues[indexes[i]] = Operators.convert(
								batchValues[indexes[i]], config.encoding,
								encoding);
			} else {
				// Example: groups {{a},{b,c}} with fixedValues {1, {2,3}} flatten to columns a, b,
				// c with values 1, 2, 3; a multi-column group with a non-array or a wrong count
				// fails with error 139299. An ArrayValue is first expanded to its group's size.
				XPathOp[][] groups = (XPathOp[][]) columns;
				if (indexes != null)
					for (int i = 0; i < indexes.length; i++) {
						if (batchValues[indexes[i]] instanceof ArrayValue) {
							ArrayValue arrayValue = (ArrayValue) batchValues[indexes[i]];
							fixedValues[indexes[i]] = arrayValue.expand(groups[indexes[i]].length,
									config.encoding, encoding);
						} else {
							fixedValues[indexes[i]] = Operators.convert(
									batchValues[indexes[i]], config.encoding,
									encoding);
						}
					}

				ObjectArrayList aL = new ObjectArrayList(groups.length
						* groups[0].length);
				ObjectArrayList vL = new ObjectArrayList(groups.length
						* groups[0].length);

				for (int i = 0; i < groups.length; i++) {
					if (groups[i].length == 1) {
						aL.add(groups[i][0]);
						vL.add(fixedValues[i]);
						continue;
					}
					if (!(fixedValues[i] instanceof Object[])) {
						throw ErrorFactory.create("Update batch column list need "
								+ groups[i].length + " values", 139299);
					}
					Object[] vals = (Object[]) fixedValues[i];
					if (vals.length != groups[i].length) {
						throw ErrorFactory.create(
								"The value count of update batch column list should be "
										+ groups[i].length + ", not " + vals.length, 139299);
					}
					for (int j = 0; j < groups[i].length; j++) {
						aL.add(groups[i][j]);
						vL.add(vals[j]);
					}
				}
				remains = new XPathOp[aL.size()];
				aL.fillArray(remains);

				fixedValues = vL.toArray();
			}

			if (oldValues != null) {
				// Drops each pair whose new value equals the old one; i-- re-examines the pair
				// shifted into slot i. Example: remains {a,b} with a unchanged leaves {b}, and b
				// is checked at i = 0.
				for (int i = 0; i < remains.length; i++) {
					if (Equality.equals(oldValues[remains[i].index()],
							fixedValues[i], false, encoding)) {
						remains = (XPathOp[]) ArrayUtil.removeAt(remains, i);
						fixedValues = ArrayUtil.removeAt(fixedValues,
								i);
						i--;
					}
				}
				if (remains.length == 0) {
					return rowId;
				}
			}

			// Sized to the row source's column count; old values are copied up to that size and
			// then the remaining assignments are written at their column indices.
			Object[] newValues = new Object[getColumnCount(rowSource)];

			if (oldValues != null) {
				System.arraycopy(oldValues, 0, newValues, 0,
						oldValues.length > getColumnCount(rowSource) ? getColumnCount(rowSource)
								: oldValues.length);
			}
			for (int i = 0; i < remains.length; i++) {
				newValues[remains[i].index()] = fixedValues[i];

			}
			// Returns without any write when the new row equals the old one.
			if (Equality.equals(oldValues, newValues, false)) {
				return rowId;
			}

			if (tableContext.selectedIndexes != null) {
			}

			// Values are converted in place before fillRow writes them into the row node at the
			// 0-based index rowId - 1; the listener is given the entry it finds for the changed
			// columns.
			if (prepared) {
				for (int i = 0; i < remains.length; i++) {
					fixedValues[i] = Equality.convert(fixedValues[i], encoding);
				}
				fillRow(tableContext.getRowsObject(), rowId - 1,
						tableContext, remains, fixedValues);
				syncFile();
				if (getListener() != null)
					getListener().update(
							getListener().find(this, remains, false),
							rowId, oldValues, newValues, encoding);
			}

			// Recorded with op code 71, which commitChange applies through writeValues; ownership
			// of handle passes to the ChangeRecord as in deleteRow.
			if (lockState.pending == 0) {
				switch (rowSource.getKind()) {
				case 2:
				case 4:
				case 8:
					((MutableRowSource) rowSource).logChange(
							71, new RowChange(
									rowId, oldValues, newValues));
					// falls through
				case 1:
					lockState.add(new ChangeRecord(rowSource, handle,
							71, rowId,
							oldValues, newValues, config.timeout, encoding));
					handle = null;
					break;
				default:
					break;
				}

				if (prepared) {
					flushRow(rowSource);
				}
			}

			return rowId;
		} finally {
			unlockRecord(rowId, handle);
		}

	}

	@Override
	protected boolean validateRow(Object row) throws SQLException {
		checkOpen();
		return super.validateRow(row);
	}

	/**
	 * Returns 0 when there is no column index and 2 for an index result of -1 or -2. Other unknown
	 * keys are typed from values when given, else 0; known keys return the order of their
	 * IndexBase entry.
	 */
	@Override
	protected int getFieldType(int index, String key, Object[] values)
			throws SQLException {
		checkOpen();
		if (getColumnIndex() == null)
			return 0;
		int pos = getColumnIndex().indexOf(key);
		if (pos < 0) {
			if (pos == -2 || pos == -1) {
				return 2;
			}
			if (values != null) {
				return valueTypeAt(index, key, values, 0);
			}
			return 0;
		}
		return ((IndexBase) getColumnIndex().getValue(pos)).getOrder();
	}

	/**
	 * Only a write mode has an effect: it upgrades the FileAccess to mode 3, and any failure,
	 * including checkOpen, is reported as a failed read-to-write upgrade.
	 */
	@Override
	public void setAccessMode(int accessMode) throws SQLException {
		try {
			checkOpen();
			if (BooleanMatcher.isWriteMode(accessMode)) {
				accessMode = 3;
				if (fileAccess != null) {
					fileAccess.upgradeAccess(accessMode);
				}
			}
		} catch (SQLException err) {
			throw ErrorFactory.create("Failed to upgrade the access mode of "
					+ getTableName() + " table from \"r\" to \"rw\"", err);
		}
	}

	/**
	 * Reads the current tree values for row ids above 0; when not prepared, the row source's
	 * fetchByRowId result replaces them, with the tree values (or null) passed as its second
	 * argument.
	 */
	private Object[] fetchOldRow(RowSource rowSource, long rowId, boolean prepared,
			String encoding) throws SQLException {
		Object[] oldValues = null;
		if (rowId > 0)
			oldValues = fetchRow(rowId);
		if (!prepared) {
			oldValues = (Object[]) ((MutableRowSource) rowSource).fetchByRowId(
					rowId, oldValues);
		}
		return oldValues;
	}

	/**
	 * Renames (struct key 100) are applied first to the registry, the data, the path steps and the
	 * XmlColumns. Adds (99), modifies (102) and drops (73) are then resolved against a list of
	 * [definition, existing column] pairs. Returns 1 when there are only renames or when done, and
	 * -1 when no pair remains.
	 */
	protected int alterTable(IntKeyMap struct, IntHashMap alter)
			throws SQLException {
		checkOpen();
		syncFile();
		if (xmlColumns == null) {
			rebuildColumns();
		}
		// rename columns
		try {
			AbstractObjectList rename = (AbstractObjectList) struct.get(100);
			if (rename != null) {
				// mapping[i] is the index of the column renamed by the i-th pair; names[0] is the
				// old name and names[1] the new one.
				int[] mapping = new int[rename.size()];

				String[] target = new String[mapping.length];
				for (int i = 0; i < rename.size(); i++) {
					String[] names = (String[]) rename.get(i);
					XPathOp old = findColumnByName(names[0]);
					if (old == null) {
						throw ErrorFactory.create("Invalid column: "
								+ names[0], 213249);
					}
					mapping[i] = old.index();
					target[i] = names[1];
					old.setName(names[1]);
					getColumnRegistry().add(names[0], old);
				}
				TableContext.renameColumns(tableContext.getRowsObject(),
						this.tableContext, mapping, target);
				for (int i = 0; i < mapping.length; i++) {
					int colIndex = mapping[i];
					String oldKey = this.tableContext.columns[colIndex].getJoined();
					this.tableContext.columns[colIndex] = new PathStep(
							target[i]);
					XmlColumn old = xmlColumns[colIndex];
					old.setName(target[i]);
					getColumnRegistry().add(oldKey, old);
					// For row-mode data of kind -94 the old name is also renamed in the data node
					// itself.
					if (this.tableContext.rowMode
							&& this.tableContext.getData().getKind() == -94) {
						this.tableContext.getData().setAttributeAt(oldKey,
								target[i], 0, this.tableContext.context);
					}
				}
				this.tableContext.rebuildIndexes();
			}
		} catch (SQLException err) {
			throw ErrorFactory.create("Failed to alter table " + getTableName()
					+ ":" + err.getMessage(), err);
		}

		AbstractObjectList add = (AbstractObjectList) struct.get(99);
		AbstractObjectList modify = (AbstractObjectList) struct.get(102);
		AbstractObjectList remove = (AbstractObjectList) struct.get(73);

		if (add == null && modify == null && remove == null) {
			return 1;
		}
		// target starts with one [null, column] pair per existing column, so a pair's position
		// equals the column's index. pending maps names of added columns to their pair position,
		// so a later modify or drop in the same statement finds them and a repeated add replaces
		// the earlier definition.
		ObjectArrayList target = new ObjectArrayList();

		ObjectIntHashMap pending = new ObjectIntHashMap(5, true);

		for (int i = 0; i < xmlColumns.length; i++) {
			target.add(new Object[] { null, xmlColumns[i] });
		}
		if (add != null) {
			for (int i = 0; i < add.size(); i++) {
				ColumnDefinition c = (ColumnDefinition) add.get(i);
				if (findColumnByName(c.getColumnName()) != null) {
					throw ErrorFactory.create(
							"Refuse to add an existed column "
									+ c.getColumnName(), 213249);
				}
				// A negative result means the name has not been added in this statement.
				int found = pending.get(c.getColumnName());
				if (found < 0) {
					pending.put(c.getColumnName(), target.size());
					target.add(new Object[] { c, null });
				} else {
					Object[] pair = (Object[]) target.get(found);
					pair[0] = c;
				}
			}
		}
		if (modify != null) {
			for (int i = 0; i < modify.size(); i++) {
				ColumnDefinition c = (ColumnDefinition) modify.get(i);
				XPathOp alias = findColumnByName(c.getColumnName());
				Object[] pair;
				if (alias != null) {
					pair = (Object[]) target.get(alias.index());
				} else {
					int found = pending.get(c.getColumnName());
					if (found < 0) {
						throw ErrorFactory.create(
								"Refuse to modify an inexistent column "
										+ c.getColumnName(), 213249);
					}
					pair = (Object[]) target.get(found);
				}
				pair[0] = c;
			}
		}
		boolean[] dropped = new boolean[xmlColumns.length];
		if (remove != null) {
			for (int i = 0; i < remove.size(); i++) {
				String name = (String) remove.get(i);
				XPathOp alias = findColumnByName(name);
				Object[] pair;
				if (alias != null) {
					pair = (Object[]) target.get(alias.index());
					dropped[alias.index()] = true;
				} else {
					int found = pending.get(name);
					if (found < 0) {
						throw ErrorFactory.create(
								"Refuse to drop an inexistent column " + name,
								213249);
					}
					pair = (Object[]) target.get(found);
				}
				// Clearing both halves marks the pair for removal by the next loop.
				pair[1] = null;
				pair[0] = null;
			}
		}

		// Walks backwards so removeAt does not shift pairs still to be visited.
		for (int i = target.size() - 1; i >= 0; i--) {
			Object[] pair = (Object[]) target.get(i);
			if (pair[0] == null && pair[1] == null) {
				target.removeAt(i);
			}
		}

		// Dropped columns are removed from the data in descending index order.
		for (int i = dropped.length - 1; i >= 0; i--) {
			if (dropped[i]) {
				TableContext.updateColumn(this.tableContext.getRowsObject(),
						this.tableContext, i);
			}
		}

		ObjectArrayList columns = new ObjectArrayList();
		ObjectArrayList xmlColumns = new ObjectArrayList();
		// A column is kept only if it is not dropped and matchesPath does not match it against any
		// dropped column's path; dropped has the same length as tableContext.columns because both
		// arrays are kept parallel.
		for (int i = 0; i < tableContext.columns.length; i++) {
			boolean delete = dropped[i];
			if (!delete) {
				for (int j = 0; j < dropped.length && !delete; j++) {
					if (dropped[j]) {
						delete = TableContext.matchesPath(tableContext.columns[j],
								tableContext.columns[i],
								tableContext.context.columns);
					}
				}
				if (!delete) {
					columns.add(tableContext.columns[i]);
					xmlColumns.add(this.xmlColumns[i]);
				}
			}
		}
		this.tableContext.columns = new PathStep[columns.size()];
		columns.fillArray(this.tableContext.columns);
		this.tableContext.rebuildIndexes();
		this.xmlColumns = new XmlColumn[xmlColumns.size()];
		xmlColumns.fillArray(this.xmlColumns);

		// Cleared and refilled so the registry holds exactly the surviving columns.
		getColumnRegistry().clear();
		getColumnRegistry().setColumns(this.xmlColumns, columnFlags);

		if (target.size() == 0)
			return -1;
		// Pairs with an existing column only get table info appended when a modify definition is
		// attached and the data is row-mode kind -94. Pairs without one are new columns, appended
		// at the end with a PathStep from the encoded name, the definition's type, and size 20
		// when the definition gives 0.
		for (int i = 0; i < target.size(); i++) {
			Object[] pair = (Object[]) target.get(i);
			if (pair[1] != null) {
				if (pair[0] != null) {
					ColumnDefinition c = (ColumnDefinition) pair[0];
					if (this.tableContext.rowMode
							&& this.tableContext.getData().getKind() == -94) {
						XPathEvaluator.appendTableInfo(this.tableContext.getData(), c,
								new CharBuilder(), this.tableContext.context, alter.getEncoding());
					}
				}
				continue;
			}
			ColumnDefinition c = (ColumnDefinition) pair[0];
			int columnIndex = this.tableContext.columns.length;
			PathStep step = this.tableContext.addColumn(columnIndex,
					c.getEncodedName(alter.getEncoding()));
			this.tableContext.rebuildIndexes();
			XmlColumn column = new XmlColumn(step, columnIndex, columnContext);
			column.setType(c.getType());
			if (c.getSize() == 0) {
				column.setSize(20);
			} else {
				column.setSize(c.getSize());
			}

			// For kind -94 data outside row mode, each child element (or the single element) gets
			// the default as an attribute when the step is a predicate, else as a new child
			// element; a null default becomes the empty string.
			if (this.tableContext.getData().getKind() == -94) {
				if (this.tableContext.rowMode) {
					XPathEvaluator.appendTableInfo(this.tableContext.getData(), c, new CharBuilder(),
							this.tableContext.context, alter.getEncoding());
				} else {
					XmlElement node = this.tableContext.getData();
					String defaultValue = (c.getDefault() == null ? "" : Equality
							.convert(c.getDefault(), alter.getEncoding()));
					if (node instanceof XmlArray) {
						Object child;
						// The children are read until the VIRTUAL_ROW sentinel.
						for (int j = 0; (child = node.get(j)) != INode.VIRTUAL_ROW; j++) {
							if (child instanceof XmlElement) {
								XmlElement element = (XmlElement) child;
								if (step.isPredicate()) {
									element.setAttribute(step.getJoined(),
											defaultValue, this.tableContext.context);
								} else {
									element.addChild(new XmlElement(step.getJoined(),
											defaultValue));
								}
							}
						}
					} else {
						XmlElement element = node;
						if (step.isPredicate()) {
							element.setAttribute(step.getJoined(), defaultValue,
									this.tableContext.context);
						} else {
							element.addChild(new XmlElement(step.getJoined(),
									defaultValue));
						}
					}
				}
			}
			this.xmlColumns = (XmlColumn[]) ArrayUtil.append(this.xmlColumns, column);
			getColumnRegistry().add(column, columnFlags);
		}

		return 1;
	}

	/**
	 * Converts the caller's array in place, so record values passed from commitChange or
	 * rollbackChange are changed too; rowId is 1-based and written at rowId - 1.
	 */
	private void writeValues(long rowId, Object[] remains, String encoding)
			throws SQLException {
		if (remains == null)
			return;
		for (int i = 0; i < remains.length; i++) {
			remains[i] = Equality.convert(remains[i], encoding);
		}
		XPathEvaluator.fillItem(tableContext.getRowsObject(), rowId - 1,
				tableContext, remains);
	}

	/**
	 * Builds a fresh row element, converts each value in place and sets only the non-null ones;
	 * insertRow returns the new row id.
	 */
	private long appendRow(Object[] newValues, String encoding)
			throws SQLException {
		XmlElement element = tableContext.newRowElement();
		for (int i = 0; i < newValues.length; i++) {
			newValues[i] = Equality.convert(newValues[i], encoding);
			if (newValues[i] == null)
				continue;
			XPathEvaluator.setNodeValue(element, tableContext.columns[i],
					newValues[i], tableContext.context, 0);
		}
		return tableContext.insertRow(element);
	}

	/**
	 * Creates a node for every column, each set to null, and returns the new row's id.
	 */
	protected int emptyRow() throws SQLException {
		XmlElement element = tableContext.newRowElement();
		for (int i = 0; i < tableContext.columns.length; i++) {
			XPathEvaluator.setNodeValue(element, tableContext.columns[i], null,
					tableContext.context, 0);
		}
		return tableContext.insertRow(element);
	}

	/**
	 * A negative step index means the width is not known yet; the scan raises it to the longest
	 * String value and stores it in the step, so later calls skip the scan. Example: values "ab"
	 * and "abcd" give 2, then 4. An SQLException ends the scan and the width found so far is
	 * returned.
	 */
	public synchronized int getColumnWidth(int index) {
		PathStep step = tableContext.columns[index];
		if (step.getIndex() < 0) {
			try {
				// Stops at the VIRTUAL_ROW sentinel or at the row count, whichever comes first.
				for (int i = 0; tableContext.getRowsObject().get(i) != INode.VIRTUAL_ROW
						&& i < getRowCount(false, 0); i++) {
					Object value = valueAt(step, i);
					if (value instanceof String) {
						int len = ((String) value).length();
						if (len > step.getIndex()) {
							step.setIndex(len);
						}
					}

				}
			} catch (SQLException e) {
			}
		}
		return tableContext.columns[index].getIndex();
	}

	/**
	 * row is 0-based, while fetchRow takes a 1-based index.
	 */
	private Object valueAt(PathStep stack, int row) throws SQLException {
		return stepValue(fetchRow(row + 1), stack);
	}

	/**
	 * Reads an existing record from the current table.
	 * 
	 * @param rowIndex
	 *            1-based row index
	 */
	private Object[] fetchRow(long rowIndex) throws SQLException {
		// Without a filter the row is read straight from slot rowIndex - 1; the VIRTUAL_ROW
		// sentinel gives null.
		if (tableContext.selectedIndexes == null) {
			Object data = tableContext.getRowsObject().get(rowIndex - 1);
			if (data == INode.VIRTUAL_ROW)
				return null;
			return XPathEvaluator.bindValues(data, tableContext);
		} else {
			// row filter enabled
			long counter = rowIndex;

			// With a filter, source rows are expanded in order from tableContext.counter until
			// buffer holds rowIndex rows or the source ends; one source row can add zero or many
			// buffer rows. counter, buffer, rowData and lastRowId persist between calls, so each
			// source row is expanded once.
			while (tableContext.buffer.size() < rowIndex) {
				tableContext.lastRowId = counter;

				Object item = tableContext.getRowsObject().get(
						tableContext.counter);
				if (item == INode.VIRTUAL_ROW) {
					tableContext.rowData = null;
					break;
				}

				tableContext.rowData = XPathEvaluator.bindValues(item,
						tableContext);
				fillNext(tableContext.rowData);
				tableContext.counter++;
			}
			if (rowIndex > tableContext.buffer.size()) {
				// already eof
				return null;
			}
			// Each buffer row is an index array whose last entry is the 1-based source row id
			// stamped by extendRows; the source row is bound again only when that id differs from
			// the cached one.
			int[] realIndex = tableContext.buffer.getRow((int) rowIndex - 1);
			long rowId = realIndex[realIndex.length - 1];
			if (tableContext.lastRowId != rowId) {
				tableContext.lastRowId = rowId;

				Object item = tableContext.getRowsObject().get(rowId - 1);
				if (item == INode.VIRTUAL_ROW) {
					tableContext.rowData = null;
				} else {
					tableContext.rowData = XPathEvaluator.bindValues(item,
							tableContext);
				}
			}
			// A copy, so fillFromMapping does not change the cached rowData.
			Object[] yield = ArrayUtil.copyRow(tableContext.rowData);
			fillFromMapping(yield, realIndex, tableContext.rootMapping);
			return yield;
		}
	}

	/**
	 * Recursive: for each mapping with a level index it takes, from the list at its path, the
	 * element chosen by the index array at that level and stores it in the mapping's slot.
	 */
	private void fillFromMapping(Object[] row, int[] len, StepMapping mapping) {
		if (mapping.levelIndex >= 0) {
			Object value = resolveStep(row, mapping.path, tableContext.context);
			if (value instanceof Sized) {
				value = ((Sized) value).get(len[mapping.levelIndex]);
			}

			row[mapping.slot] = value;
		}
		if (mapping.children != null) {
			for (int i = 0; i < mapping.children.length; i++)
				fillFromMapping(row, len, mapping.children[i]);
		}
	}

	/**
	 * In row mode a Sized result is unwrapped to its value when the step's depth is below 100001,
	 * when it has a parent, or when the depth is exactly 100001 and the step is unmatched.
	 */
	private Object stepValue(Object[] data, PathStep stack) {
		Object yield = resolveStep(data, stack, tableContext.context);
		if (tableContext.context.rowMode
				&& yield instanceof Sized
				&& (stack.getDepth() < 100001
						|| stack.hasParent() || (stack.getDepth() == 100001 && !stack
						.isMatched()))) {
			yield = ((Sized) yield).getValue();
		}
		return yield;
	}

	/**
	 * Same unwrapping rule as stepValue, but evaluated directly on a node instead of a bound row
	 * array; createColumn uses it on children of a parent path.
	 */
	private Object nodeValue(Object data, PathStep stack) {
		Object yield = XPathEvaluator.evaluate(data, stack, tableContext.context);
		if (tableContext.context.rowMode
				&& yield instanceof Sized
				&& (stack.getDepth() < 100001
						|| stack.hasParent() || (stack.getDepth() == 100001 && !stack
						.isMatched()))) {
			yield = ((Sized) yield).getValue();
		}
		return yield;
	}

	/**
	 * Finds the node to evaluate against: null for a null row, the parent's slot when a flagged
	 * parent exists, the parent's own resolved value for an unflagged parent, and buffer[0], the
	 * row node, for a step without a parent.
	 */
	private static Object resolveStep(Object[] buffer, PathStep stack,
			EvalContext context) {
		Object father;
		if (buffer == null) {
			father = null;
		} else if (stack.getParent() != null) {
			if (stack.getParent().isFlagged()) {
				father = buffer[stack.getParent().getPosition()];
			} else {
				father = resolveStep(buffer, stack.getParent(), context);
			}
		} else if (stack.isFlagged()) {
			if (stack.getParent() != null) {
				return buffer[stack.getPosition()];
			}
			father = buffer[0];
		} else {
			father = buffer[0];
		}
		return XPathEvaluator.evaluate(father, stack, context);
	}

	/**
	 * For an unmatched, untyped path with max >= 0, samples up to max rows: the candidate list
	 * starts with the seven preferred types, a Sized value clears it and sets the type from its
	 * kind, and an empty list stops sampling. One to six survivors go through pickType; otherwise
	 * the Sized type or -1 is used. A path left untyped with no plain value seen becomes VARCHAR
	 * of size 20.
	 */
	private XmlColumn createColumn(int index, int max) throws SQLException {
		PathStep path = tableContext.columns[index];
		BooleanHolder constant = new BooleanHolder();
		// infer the type of an untyped path from the sampled rows
		if (!path.isMatched() && path.sqlType == -80298029) {
			if (max >= 0) {
				if (max == 0) {
					// 0 means no limit, so up to Integer.MAX_VALUE - 1 rows, still bounded by the
					// row count.
					max = Integer.MAX_VALUE - 1;
				}
				int[] length = new int[2];
				IntList list = new IntList(6);
				list.addAllArray(PREFERRED_TYPES);
				int first = JsonUtil.typeOf(tableContext.getData().getKind());
				// complex is true only when the data kind maps to SQLXML; only then do String
				// values narrow the list by parsing.
				boolean complex = (first == Types.SQLXML);
				BooleanHolder array = new BooleanHolder();
				ByteCursor types = new ByteCursor();
				types.setValue(-1);
				PathStep parent = path.getParent();
				for (int i = 0; i < max; i++) {
					if (tableContext.getRowsObject().get(i) == INode.VIRTUAL_ROW
							|| i >= getRowCount(false, 0))
						break;
					if (parent == null) {
						accumulateType(array, types, constant, valueAt(path, i),
								list, length, complex);
					} else {
						Object obj = valueAt(parent, i);
						if (obj instanceof Sized) {
							Sized node = (Sized) obj;
							Object value;
							for (int j = 0; j < max
									&& (value = node.get(j)) != INode.VIRTUAL_ROW; j++) {
								accumulateType(array, types, constant, nodeValue(
										value,
										path), list, length, complex);
								if (array.get() || list.size() == 0)
									break;
							}
						} else {
							accumulateType(array, types, constant, valueAt(path, i),
									list, length, complex);
						}
					}
					if (array.get())
						break;
					if (list.size() == 0) {
						length[0] = 0;
						break;
					}
				}

				if (list.size() > 0 && list.size() < PREFERRED_TYPES.length) {
					applyType(path, pickType(list, true),
							length == null ? null : length);
				} else if (length[0] > 0)
					applyType(path, types.getValue(), length);
				else
					path.sqlType = types.getValue();
			}
		}
		XmlColumn column = new XmlColumn(path, index, columnContext);
		if (path.sqlType == -80298029 && !constant.get()) {
			column.setType(Types.VARCHAR);
			column.setSize(20);
		}
		return column;
	}

	/**
	 * Null values are ignored. A Sized value empties the list and sets types from its kind, which
	 * ends sampling; any other value marks the column as having a plain value and is passed to
	 * collectType.
	 */
	private void accumulateType(BooleanHolder array, ByteCursor types, BooleanHolder constant,
			Object value, IntList list, int[] length, boolean complex) {
		if (value == null)
			return;
		else if (value instanceof Sized) {
			list.clear();
			types.setValue(JsonUtil.typeOf(((Sized) value).getKind()));
			array.set(true);
		} else {
			constant.set(true);
			collectType(list, length, value, complex, columnFlags, columnContext);
		}
	}

	/**
	 * Applies the same inference to a plain list of values for a ColumnInfo instead of sampling a
	 * tree; complex is false, so strings only add VARCHAR and their length. The type, size, scale
	 * and flags are worked out on a temporary XmlColumn and then copied to column.
	 */
	protected static void initColumnSpec(ColumnInfo column,
			AbstractObjectList column1, String encoding, ColumnContext context) throws SQLException {
		PathStep target = new PathStep(column.getName());
		int[] length = new int[2];
		IntList list = new IntList(6);
		boolean complex = false;
		BooleanHolder math = new BooleanHolder();
		int type = Types.VARCHAR;
		for (int i = 0; i < column1.size(); i++) {
			Object value = column1.get(i);
			if (value != null) {
				if (value instanceof Sized) {
					list.clear();
					type = JsonUtil.typeOf(((Sized) value).getKind());
					break;
				}
				math.set(true);
				collectType(list, length, value, complex, encoding, context);
			}
			if (list.size() == 0)
				break;
		}

		if (list.size() > 0 && list.size() < PREFERRED_TYPES.length) {
			applyType(target, pickType(list, true),
					length == null ? null : length);
		} else if (length[0] > 0)
			applyType(target, type, length);
		else
			target.sqlType = type;
		XmlColumn result = new XmlColumn(target, column.index(), context);
		if (target.sqlType == -80298029 && !math.get()) {
			result.setType(Types.VARCHAR);
			result.setSize(20);
		}
		column.setType(result.getType());
		column.setSize(result.getSize());
		column.setScale(result.getScale());
		column.setFlags(result.getFlags());
	}

	/**
	 * Folds candidates into column's type: a key candidate, the first candidate when append is
	 * set, or a wider candidate of the same type overwrites it. A numeric candidate overwrites a
	 * column that isOperators-numeric-mismatched; non-numeric mismatches widen to VARCHAR of the
	 * candidate's max size. Stops once column is a key.
	 */
	protected static void mergeType(ColumnInfo column, AbstractObjectList list,
			boolean append) throws SQLException {
		boolean overwrite = append;
		for (int i = 0; i < list.size(); i++) {
			XPathOp w = (XPathOp) list.get(i);
			if (!overwrite) {
				if (w.isKey()) {
					overwrite = true;
				} else if (!Operators.isNumeric(column.getType())
						&& !Operators.isNumeric(w.getType())) {
					switch (w.getType()) {
					case Types.NUMERIC:
					case Types.DECIMAL:
						if (column.getType() == w.getType()) {
							overwrite = column.getSize() < w.getSize();
						} else {
							column.setType(Types.VARCHAR);
							column.setSize(w.getMaxSize());
						}
						break;
					default:
						if (column.getType() != w.getType()) {
							column.setType(Types.VARCHAR);
							column.setSize(w.getMaxSize());
						}
						break;
					}
				} else if (column.getType() == w.getType()) {
					overwrite = w.getSize() > column.getSize();
				} else if (Operators.isNumeric(w.getType())) {
					overwrite = true;
				} else if (w.getMaxSize() > column.getSize()) {
					column.setSize(w.getMaxSize());// max width as length
				}
			}
			if (overwrite) {
				column.setType(w.getType());
				column.setSize(w.getSize());
				column.setScale(w.getScale());
				column.setFlags(w.getFlags());
				overwrite = false;
			}
			if (column.isKey()) {
				break;
			}

		}
	}

	/**
	 * A single candidate wins; otherwise VARCHAR when bits is set and present, then the first
	 * found of BIGINT, INTEGER, DOUBLE, NUMERIC, TIMESTAMP, DATE, TIME, BIT. Example: {INTEGER,
	 * DOUBLE, BIGINT} gives BIGINT; an empty list gives -1.
	 */
	public static int pickType(IntList list, boolean bits) {
		if (list.size() == 1) {
			return list.getInt(0);
		} else if (bits && list.contains(Types.VARCHAR)) {
			return Types.VARCHAR;
		} else if (list.contains(Types.BIGINT)) {
			return Types.BIGINT;
		} else if (list.contains(Types.INTEGER)) {
			return Types.INTEGER;
		} else if (list.contains(Types.DOUBLE)) {
			return Types.DOUBLE;
		} else if (list.contains(Types.NUMERIC)) {
			return Types.NUMERIC;
		} else if (list.contains(Types.TIMESTAMP)) {
			return Types.TIMESTAMP;
		} else if (list.contains(Types.DATE)) {
			return Types.DATE;
		} else if (list.contains(Types.TIME)) {
			return Types.TIME;
		} else if (list.contains(Types.BIT)) {
			return Types.BIT;
		} else {
			return -1;
		}
	}

	/**
	 * Adds the SQL type of each Java value once. A String narrows the list by parsing when
	 * complex, otherwise adds VARCHAR and records its length in length[0]; a Sized value replaces
	 * the whole list with the type of its kind. Values of other classes change nothing.
	 */
	public static void collectType(IntList result, int[] length, Object value,
			boolean complex, String encoding, ColumnContext context) {
		if (value instanceof Integer) {
			if (!result.contains(Types.INTEGER)) {
				result.addValue(Types.INTEGER);
			}
		} else if (value instanceof Long) {
			if (!result.contains(Types.BIGINT)) {
				result.addValue(Types.BIGINT);
			}
		} else if (value instanceof Boolean) {
			if (!result.contains(Types.BIT)) {
				result.addValue(Types.BIT);
			}
		}
		else if (value instanceof Double) {
			if (!result.contains(Types.DOUBLE)) {
				result.addValue(Types.DOUBLE);
			}
		}
		// date types
		else if (value instanceof Date) {
			if (!result.contains(Types.DATE))
				result.addValue(Types.DATE);
		} else if (value instanceof Time) {
			if (!result.contains(Types.TIME))
				result.addValue(Types.TIME);
		} else if (value instanceof Timestamp) {
			if (!result.contains(Types.TIMESTAMP))
				result.addValue(Types.TIMESTAMP);
		} else if (value instanceof String ) {
			if (complex) {
				collectLength(result, length, ((String) value).length(), (String) value,
					encoding, context);
			} else if (!result.contains(Types.VARCHAR)) {
				result.addValue(Types.VARCHAR);
				if (length[0] < ((String) value).length()) {
					length[0] = ((String) value).length();
				}
			}

		} else if (value instanceof Sized) {
			result.clear();
			result.addValue(JsonUtil.typeOf(((Sized) value).getKind()));
		}
	}

	/**
	 * length[0] tracks the longest string and length[1] the most digits after a decimal point
	 * while DOUBLE or NUMERIC remains. Example: "12.345" from {0,0} gives length[0] = 6 and, with
	 * the dot at 2, length[1] = 6 - 2 - 1 = 3.
	 */
	public static void collectLength(IntList result, int[] length, int len, String string,
			String encoding, ColumnContext context) {
		if (length[0] < len) {
			length[0] = len;
		}
		collectString(result, string, encoding, context);

		if (string != null
				&& (result.contains(Types.DOUBLE) || result
						.contains(Types.NUMERIC))
				&& length[1] < string.length()) {
			int dotIndex;
			if (string.charAt(length[1]) == '.') {
				dotIndex = length[1];
			} else {
				dotIndex = string.lastIndexOf('.');
			}
			if (dotIndex > 0) {
				if (string.length() - dotIndex - 1 > length[1]) {
					length[1] = string.length() - dotIndex - 1;
				}
			} else if (length[1] > 0 && length[1] + string.length() > length[0]) {
				length[0] = length[1] + string.length();
			}
		}
	}

	/**
	 * Trims first, and a blank string changes nothing. Candidates are walked from last to first so
	 * removeAt does not shift those still to visit; each stays (continue) when the string parses
	 * as it, and is removed otherwise or when parsing throws. Types outside the switch, such as
	 * VARCHAR, always stay.
	 */
	public static void collectString(IntList result, String string,
			String encoding, ColumnContext context) {
		if (string == null)
			return;
		string = string.trim();
		if (string.length() == 0) {
			return;
		}
		for (int i = result.size() - 1; i >= 0; i--) {
			try {
				switch (result.getInt(i)) {
				case Types.BIT:
					// validate initial value
					Equality.setBoolean(string, encoding);
					continue;
				// Integer candidates need no '.', 'e' or 'E'; "1e3" removes BIGINT and INTEGER
				// while DOUBLE stays if isNumber accepts it.
				case Types.BIGINT:
					if (string.indexOf(".") < 0 && string.indexOf("e") < 0
							&& string.indexOf("E") < 0
							&& Equality.isLongValue(string, context.numberFormat)) {
						Equality.setLong(string, encoding);
						continue;
					}
					break;
				case Types.INTEGER:
					if (string.indexOf(".") < 0 && string.indexOf("e") < 0
							&& string.indexOf("E") < 0
							&& Equality.isLongValue(string, context.numberFormat)) {
						Equality.setInt(string, encoding);
						continue;
					}
					break;
				case Types.DOUBLE:
				case Types.NUMERIC:
					if (!Equality.isNumber(string, context.numberFormat)) {
						break;
					}
					Equality.setDouble(string, encoding, context.numberFormat);
					continue;
				case Types.DATE:

					try {
						// If SeedSource.parse gives a date, the candidate stays only when the
						// result is the matching java.sql class; if it gives null or throws, the
						// configured formats are tried, and with no first format a string
						// containing ':' or ' ' is rejected as a DATE.
						java.util.Date date = SeedSource.parse(string);
						if (date != null) {
							if (!(date instanceof java.sql.Date)) {
								break;
							}
							continue;
						}
					} catch (SQLException err) {
					}
					DateFormatter[] formats = context.getDateFormats();
					if (formats[0] == null && (string.indexOf(":") >= 0
							|| string.indexOf(" ") >= 0)) {
						break;
					}
					if (SeedSource.parseAs(Types.DATE,
							string, formats) == null) {
						break;
					}
					continue;
				case Types.TIME:

					try {
						java.util.Date date = SeedSource.parse(string);
						if (date != null) {
							if (!(date instanceof Time)) {
								break;
							}
							continue;
						}
					} catch (SQLException err) {
					}
					formats = context.getTimeFormats();
					if (formats[0] == null && (string.indexOf("-") >= 0
							|| string.indexOf("/") >= 0 || string.indexOf(" ") >= 0)) {
						break;
					}
					if (SeedSource.parseAs(Types.TIME,
							string, formats) == null) {
						break;
					}
					continue;

				case Types.TIMESTAMP:
					try {
						java.util.Date date = SeedSource.parse(string);
						if (date != null) {
							if (!(date instanceof Timestamp)) {
								break;
							}
							continue;
						}
					} catch (SQLException err) {
					}
					formats = context.getTimestampFormats();
					// Without a first format, a TIMESTAMP needs both ':' and ' ' in the string.
					if (formats[0] == null && (string.indexOf(":") < 0
							|| string.indexOf(" ") < 0)) {
						break;
					}
					if (SeedSource.parseAs(Types.TIMESTAMP,
							string, formats) == null) {
						break;
					}
					continue;
				default:
					continue;
				}
				result.removeAt(i);
			} catch (SQLException err) {
				// remove un-match data type
				result.removeAt(i);
			}
		}
	}

	/**
	 * Sets the type and, when lengths are given, stores length[0] as the step index, which
	 * getColumnWidth later returns. NUMERIC gets scale length[1] only when the width exceeds scale
	 * + 1: {6,3} gives scale 3, {3,3} none.
	 */
	protected static final void applyType(PathStep path, int type, int[] result) {
		switch (type) {
		case Types.NUMERIC:
			if (result != null && result[1] > 0 && result[0] > result[1] + 1) {
				path.scale = result[1];
			}
			break;
		}
		path.sqlType = type;
		if (result != null) {
			path.setIndex(result[0]);
		}
	}

	/**
	 * rowId here is already 0-based; nothing is written when the rows object has no value or the
	 * row is not an XmlElement.
	 */
	public static void fillRow(Sized from, long rowId, TableContext context,
			XPathOp[] remains, Object[] columnValues) throws SQLException {
		if (from.getValue() == null) {
			return;
		}
		Object nodeset = from.get(rowId);
		if (nodeset instanceof XmlElement) {
			fillRowElement((XmlElement) nodeset, context, remains, columnValues);
		} 
	}

	private static void fillRowElement(XmlElement element, TableContext context,
			XPathOp[] remains, Object[] fixedValues)
			throws SQLException {

		// Values are written only when the element matches the row path; otherwise the call has no
		// effect.
		if (element.matchesChild(context.getRowPath(), context.context)) {
			for (int i = 0; i < remains.length; i++) {
				XPathOp source = remains[i];
				if (source instanceof ColumnAlias) {
					source = ((ColumnAlias) source).resolve();
				}
				XPathEvaluator.setNodeValue(element, context.columns[source.index()],
						fixedValues[i], context.context, 0);
			}
		}
	}
	
	/**
	 * Subclasses build a table of their own type over the given context.
	 */
	protected abstract XmlTable openTable(TableContext context, CacheConfig config) throws SQLException;

	/**
	 * Expands the source row at tableContext.counter into buffer rows. A root mapping without a
	 * level index has its children walked as the top level; otherwise the root itself is the
	 * single top-level mapping. The stamped row id is counter + 1, the 1-based source row.
	 */
	private void fillNext(Object[] result) {
		int rowId = tableContext.counter + 1;
		StepMapping mapping = tableContext.rootMapping;
		if (mapping.levelIndex < 0) {
			walkMappings(tableContext.counter + 1, result, mapping.positions, tableContext.buffer, mapping.children, tableContext, 0);
		} else {
			walkMappings(tableContext.counter + 1, result, mapping.positions, tableContext.buffer, new StepMapping[]{mapping}, tableContext, 0);
		}
	}

	/**
	 * Works like an odometer over this depth's mappings: index[i] runs through 0 to length[i] - 1,
	 * a non-list or empty list counting as length 1. Each full combination is appended by
	 * extendRows, which multiplies existing rows. Example: two lists of 2 and 3 give 6 rows, each
	 * holding both positions plus the row id, stamped at depth 0 by the last mapping only.
	 */
	private static void walkMappings(int counter, Object[] buffer, IntList positions,
			IntRowList buffer2, StepMapping[] mappings,
			TableContext context, int depth) {
		int[] index = new int[mappings.length];
		int[] length = new int[mappings.length];
		for (int i = 0; i < mappings.length; i++) {
			index[i] = -1;
			buffer[mappings[i].slot] = resolveStep(buffer, mappings[i].path, context.context);
			if (buffer[mappings[i].slot] instanceof Sized) {
				length[i] = ((Sized) buffer[mappings[i].slot]).size();
			}
			if (length[i] == 0) {
				length[i] = 1;
			}
		}
		Object[] next = null;
		int level = 0;
		for (int i = 0;; i++) {
			// Stepping level back keeps the next increment at the deepest level.
			if (level >= index.length) {
				int end = buffer2.size();
				for (int j = 0; j < index.length; j++) {
					int readRowId = -1;
					if (depth == 0 && j == index.length - 1) {
						readRowId = counter;
					}
					extendRows(end, buffer2, index[j], mappings[j].rows, readRowId);
				}
				//avoid increase level
				level--;
			}
			index[level]++;
			if (index[level] == length[level]) {
				if (level == 0) {
					return;
				}
				// A finished level with children clears its rows so the next combination does not
				// reuse stale child rows.
				if (mappings[level].children != null) {
					mappings[level].rows.clear();
				}
				index[level] = -1;
				level--;
			} else {
				if (mappings[level].children != null) {
					if (next == null) {
						next = new Object[buffer.length];
					}
					// The chosen element goes into next at the mapping's slot, and the recursive
					// walk fills this mapping's rows list, which extendRows later cross-joins.
					Object value = resolveStep(buffer, mappings[level].path, context.context);
					if (value instanceof Sized) {
						value = ((Sized) value).get(index[level]);
					}
					next[mappings[level].slot] = value;

					mappings[level].rows.clear();
					walkMappings(counter, next, mappings[level].positions, mappings[level].rows, mappings[level].children, context, depth + 1);
				}
				level++;
			}
		}
	}

	/**
	 * If buffer has nothing past first, it adds rows starting with index, one per child row when
	 * context is given. Otherwise every row from first onward is replaced by copies extended with
	 * index (and each child row), and the originals are removed. A positive rowId is appended as
	 * the last element. Example: [[0]], index 2, child rows [5] and [6], rowId 0 give [0,2,5] and
	 * [0,2,6].
	 */
	private static void extendRows(int first, IntRowList buffer,
			int index, IntRowList context, int rowId) {
		if (buffer.size() == first) {
			if (context == null) {
				int[] fresh = new int[rowId > 0 ? 2 : 1];
				fresh[0] = index;
				if (rowId > 0) {
					fresh[fresh.length - 1] = rowId;
				}
				buffer.add(fresh);
			} else {
				for (int i = 0; i < context.size(); i++) {
					int[] row = context.getRow(i);
					int[] fresh = new int[(rowId > 0 ? 2 : 1) + row.length];
					fresh[0] = index;
					System.arraycopy(row, 0, fresh, 1, row.length);
					if (rowId > 0) {
						fresh[fresh.length - 1] = rowId;
					}
					buffer.add(fresh);
				}

			}
		} else {
			// duplicate
			int end = buffer.size();
			for (int i = first; i < end; i++) {
				int[] row = buffer.getRow(i);
				if (context == null) {
					// append to arrays
					int[] fresh = new int[row.length + (rowId > 0 ? 2 : 1)];
					System.arraycopy(row, 0, fresh, 0, row.length);
					fresh[row.length] = index;
					if (rowId > 0) {
						fresh[fresh.length - 1] = rowId;
					}
					buffer.add(fresh);
				} else {
					for (int j = 0; j < context.size(); j++) {
						int[] row2 = context.getRow(j);
						int[] fresh = new int[row.length + (rowId > 0 ? 2 : 1)
								+ row2.length];
						System.arraycopy(row, 0, fresh, 0, row.length);
						fresh[row.length] = index;
						System.arraycopy(row2, 0, fresh, row.length + 1, row2.length);
						if (rowId > 0) {
							fresh[fresh.length - 1] = rowId;
						}
						buffer.add(fresh);
					}
				}
			}
			buffer.removeRange(first, end);
		}
	}

}
