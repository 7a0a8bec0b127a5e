/*
 * Exposes one part of the document behind a WordDocumentHandle as a SQL table, built on the shared
 * abstract simple-table machinery. Tables come from a static LockingCache through openTable; the
 * constructor acquires the handle in mode 6 and close releases it, after which handle and schema
 * are null and most methods must not be called. Row ids pack a row and column into their high
 * word, decoded with NumberUtil and CellPosition helpers. updateRow deletes, updateBatch inserts
 * and insertRows updates; cursor types 2, 4 and 8 with commitMode 0 buffer the change as a pending
 * operation, which applyUpdates later writes to the document, while processUpdates hands it back
 * to the cursor or rolls a written change back.
 */
package com.valsalia.sql.word;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.OperatorTokens;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.io.AccessModes;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.CloseableHandle;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.LockingCache;
import com.dorlafen.sql.Column;
import com.valsalia.expression.ExpressionUtil;
import com.valsalia.sql.AbstractSimpleTable;
import com.valsalia.sql.BaseType;
import com.valsalia.sql.BufferedResultSet;
import com.valsalia.sql.ChangeSet;
import com.valsalia.sql.ColumnSpec;
import com.valsalia.sql.ExprNode;
import com.valsalia.sql.SourceColumn;
import com.valsalia.sql.FilterEntry;
import com.valsalia.sql.NamedValueStore;
import com.valsalia.sql.PendingOperation;
import com.valsalia.sql.LockManager;
import com.valsalia.sql.RecordHandle;
import com.valsalia.sql.ResultHolder;
import com.valsalia.sql.RecordCache;
import com.valsalia.sql.RowSource;
import com.valsalia.sql.CachingTableCursor;
import com.valsalia.sql.TableHandle;
import com.valsalia.xml.xpath.FunctionTable;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Word Table
 */
public class WordTable extends AbstractSimpleTable {

	/**
	 * Shared by every instance; openTable loads entries keyed by file, access mode and resolved
	 * type, and clearCache empties it.
	 */
	private static transient LockingCache cache = new LockingCache(new WordResultSetFactory());
	/**
	 * Null once close has run, so getFile then returns null.
	 */
	WordDocumentHandle handle = null;
	ColumnSpec context;

	
	/**
	 * Set in the constructor and nulled in close; its getType() selects the document region,
	 * column count and row-id bounds.
	 */
	ColumnSet schema = null;
	/**
	 * Copied from the catalog's maxScanRows at construction.
	 */
	int option;
	
	@Override
	protected int getDataType() {
		return -1;
	}

	@Override
	protected LockingCache getPool() {
		return cache;
	}

	/**
	 * Drops every entry of the shared cache used by openTable.
	 */
	protected static final void clearCache() {
		cache.clear();
	}


	

	/**
	 * Takes over the given handle: it is registered and acquired in mode 6 here, and close
	 * later releases mode 6.
	 */
	protected WordTable(String name, WordDocumentHandle handle, ColumnSet schema, SqlContext catalog, ColumnSpec context, int access, int appId, int maxRetries, int connectStyle) throws SQLException {
		super(name, handle.getFile().getBaseName(), access, appId, maxRetries, connectStyle);
		this.option = catalog.maxScanRows;
		this.context = context;

		// The handle is acquired before it is stored, so the release in close, which runs only for
		// a non-null handle, always pairs with this acquire.
		handle.acquire(6);
		HandleRegistry.register(handle);
		this.handle = handle;

		// Write access switches the handle with setTimeout(3), the same call setTimeout uses to
		// upgrade from "r" to "rw".
		if (AccessModes.isWrite(access)) {
			this.handle.setTimeout(3);
		}
		
		this.schema = schema;
		this.state = 1;
	}

	@Override
	protected void doInit(int access, ConnectionSettings settings) throws SQLException {
		// The charset name becomes dbName, the key under which schema columns are cached here and
		// child columns later in getColumnByName.
		this.dbName = settings.charsetName;
		getSqlCache().initColumns(schema.columns, dbName);
	}

	
	@Override
	protected synchronized void prepareIndexes(boolean acquisition, boolean expectingNull, int availableRecords, ConnectionSettings settings) throws SQLException {
		if (!acquisition) {
			return;
		}
		if (getIndexes() == null) {
			setIndexes(new NamedValueStore());
			this.queryCache = new RecordCache(settings.maxCacheBytes);
		}
		if (acquisition && (getIndexes().size() == 0)) {
			this.checkOpen();
		}
	}

	@Override
	public int getColumnCount() {
		switch (schema.getType()) {
			case 10: {
				return (schema.getColumnCount()-2);
			}
			case 12: {
				return schema.getColumnCount();
			}
		}
		return (schema.getColumnCount()-4);
	}
	
	
	@Override
	protected Column getColumnByName(TableHandle table, CompoundName name) throws SQLException {
		Column result = super.getColumnByName(table, name);
		if (result == null) {
			int order = FunctionTable.parseChildIndex(name.getStringComponent(0).toLowerCase(), "__child__");
			if (order > 0) {
				result = schema.getColumn(10000 + 1000 + order - 1);
				getSqlCache().addColumn(result, dbName);
			}
		}
		return result;
	}

	
	@Override
	protected SourceColumn createCursor(RowSource deleteFilter, QualifiedName duplicates, int flags, Column keys, String fieldName, ConnectionSettings settings) throws SQLException {
		this.checkOpen();
		return new RowCursor(deleteFilter, duplicates, flags, keys, fieldName);
	}

	@Override
	public void close() throws SQLException {
		try {
			super.close();
			synchronized (this) {
				try {
					if (handle != null) {
						this.handle.acquireRange(6, 0);
					}
				} finally {
					handle = null;
				}
			}
		} finally {
			this.schema = null;
		}
	}

	@Override
	protected CloseableHandle openCursorById(Object lock, long rowNumber, boolean isRemote, int timeout) throws SQLException {
		// The record handle covers the encoded row id with a count of 1L.
		return new RecordHandle(lock, encodeRowId(rowNumber), 1L, isRemote);
	}

	/**
	 * Combines the high word of the row number with the schema's cell position; the multiplier 9
	 * gives each high word room for positions 0 to 8. Positions up to 8 use base 2^56, e.g. high
	 * word 5 and position 3 give 72057594037927936 + 45 + 3 = 72057594037927984; larger positions
	 * use base 2^57 with position % 8.
	 */
	private long encodeRowId(long rowNumber) throws SQLException {
		final int position = CellPosition.typeOf(schema.getType());

		if (position <= 8) {
			return 72057594037927936L + NumberUtil.highWord(rowNumber) * (8 + 1) + position;
		}
		return 144115188075855872L + NumberUtil.highWord(rowNumber) * (8 + 1) + position % 8; 
	}

	@Override
	public ArchiveNode getFile() {
		return (handle == null) ? null : handle.getFile();
	}

	
	@Override
	protected boolean isNoLimit(long rowId) {
		// True at the type's lower bound or when the packed row part is 0.
		return (rowId == NumberUtil.lowBound(this.schema.getType())) || (NumberUtil.rowOfPacked(rowId) == 0);
	}

	@Override
	public boolean isDeleted(long rowId, ConnectionSettings settings) {
		// True at or past the type's upper bound, or when the packed row equals 2^23 - 1 =
		// 8388607, the largest 23-bit value.
		return (rowId >= NumberUtil.highBound(this.schema.getType()))||(NumberUtil.rowOfPacked(rowId) == ((1<<23) - 1));
	}

	
	@Override
	protected long defaultLimit() {
		return NumberUtil.lowBound(this.schema.getType());
	}

	@Override
	protected long nextId(int direction) {
		return NumberUtil.highBound(this.schema.getType());
	}

	
	@Override
	protected long locate(TableHandle table, long initialLimit, long needed) throws SQLException {
		return NumberUtil.moveCursor(this.handle.document, this.schema, CellPosition.positionOf(table), initialLimit, needed);
	}

	
	@Override
	protected long resolveRowId(long row) throws SQLException {
		return NumberUtil.extentOf(this.handle.document, this.schema, row);
	}

	
	@Override
	public long getRowCount(boolean fetchIfNecessary, int timeout) throws SQLException {
		return (handle.document.countOf(this.schema.getType()));
	}

	@Override
	protected Object readColumn(Object row, Column metadata, int rowIndex, String name) throws SQLException {
		// A null row yields a null value rather than an error.
		RowValues rowValues = (RowValues) row;
		Column column = metadata.self();
		Object value = null;
		if (rowValues != null) {
			value = rowValues.getValue(this.schema.getType(), column.getColumnIndex());
		}
		
		// When metadata.size() matches a date, time or timestamp type code, a String value held by
		// a BaseType column is converted; every other case returns the raw value through the
		// fall-through.
		switch (metadata.size()) {
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP: {
				if (value instanceof String && column instanceof BaseType) {
					return BaseType.convertValue((String) value ,(BaseType) column, name);
				}
			}
		}
		return value;
	}

	@Override
	protected void fillRows(TableHandle table, long rowNumber, com.valsalia.sql.ColumnSet columns, int flags, ConnectionSettings settings) throws SQLException {
		this.checkOpen();
		
		LockManager filter = (table == null) ? null : table.getFilter();
		if (filter != null) {
			// For lock types 2, 4 and 8 a non-empty fetch first waits, with a limit of 100, for
			// the record lock on the row.
			switch (filter.lockType) {
				case 2:
				case 4:
				case 8: {
					if (columns.getRowCount() != 0) {
						this.waitForRecordLock(filter, rowNumber, 100);
					}
					break;
				}
			}
		}

		try {
			// The row count reported by fetchRange becomes the column set's row count; failures
			// are rewrapped with the row number and table name.
			columns.setRowCount(NumberUtil.fetchRange(this.handle.document, this.schema, CellPosition.positionOf(table), rowNumber, columns, flags, settings.timeout));
		} catch (SQLException e) {
			throw SqlErrors.create("Failed to go row " + rowNumber + " of table " + this.getName() + ":" + e.getMessage(), e);
		}
	}


	// Deletes a row of this table
	@Override
	protected boolean updateRow(CachingTableCursor table, long row, boolean not, ConnectionSettings settings, String name) throws SQLException {
		// Only a delete is handled; with the flag false nothing happens and false is returned.
		if (!not) {
			return false;
		}
		this.checkOpen();

		LockManager filter = table.getFilter();
		boolean isRead = false;
		CloseableHandle lock = null;
		// Cursor types 2, 4 and 8 with commitMode 0 stay buffered (isRead false); every other
		// case, including those types with another commit mode, falls into default, closes the
		// other cursors and writes straight to the document.
		switch (table.getType()) {
			case 2:
			case 4:
			case 8: {
				if (filter.commitMode == 0) {
					break;
				}
			}
			default: {
				closeOtherCursors(table);
				isRead = true;
				break;
			}
		}

		// A non-positive packed row is an error only for a direct write; a buffered cursor goes on
		// without taking a record lock.
		if (NumberUtil.rowOfPacked(row) <= 0) {
			if (isRead) {
				throw SqlErrors.create("Failed to delete because of an invalid row " + row + "!", 393216);
			}
		} else {
			lock = this.lockRecord(filter, row, false, settings.timeout);
		}

		try {
			// Old values are read under the record lock; when none are found the delete reports
			// false.
			RowValues oldValues = this.readRowData(table, row, isRead, name);
			if (oldValues == null) {
				return false;
			}

			if (isRead) {
				NumberUtil.markRow(this.handle.document, row, table.getType() == 0, getSchemaInfo(table), name);
			}
			// Codes 72, 68 and 71 mark delete, insert and update throughout this class.
			if (filter.commitMode == 0) {
				switch (table.getType()) {
					case 2:
					case 4:
					case 8: {
						((BufferedResultSet) table).applyUpdate(72, new FilterEntry(row, oldValues, null));
					}
					// Buffered types fall through from their buffer update into this case, so they
					// queue a pending operation just as type 1 does; ownership of the lock moves
					// to it, so the finally block releases nothing.
					case 1: {
						filter.addPending(new PendingOperation(table, lock, 72, row, oldValues, null, settings.timeout, name));
						lock = null;
					}
				}
				if (isRead) {
					this.incrementChangeCount(table);
				}
			}
			return true;
		} catch (SQLException e) {
			throw SqlErrors.create("Failed to " + (not ? "delete" : "recall") + " row " + row + " of table " + this.getName() + ":" + e.getMessage(), e);
		} finally {
			// Releases the record lock unless a pending operation took it over.
			this.releaseRecord(row, lock);
		}
	}

	/* write one row into database */
	@Override
	protected long updateBatch(CachingTableCursor table, long row, Column[] columns, Object[] values, ResultHolder holder, ConnectionSettings settings, String name) throws SQLException {
		this.checkOpen();

		LockManager filter = table.getFilter();
		boolean isRead = false;
		long rowId = 0;
		CloseableHandle lock = null;
		// A buffered insert only reserves a temporary row id from the cursor; other cases insert
		// the row into the document at the cursor's insert position.
		switch (table.getType()) {
			case 2:
			case 4:
			case 8: {
				if (filter.commitMode == 0) {
					rowId = ((BufferedResultSet) table).nextTempRowId();
					break;
				}
			}
			default: {
				closeOtherCursors(table);
				isRead = true;
				break;
			}
		}

		try {
			if (isRead) {
				rowId = NumberUtil.insertRow(this.schema, this.handle.document, CellPosition.insertPositionOf(table), columns, values, getSchemaInfo(table), name);
			}

			if (filter.commitMode == 0) {
				switch (table.getType()) {
					case 2:
					case 4:
					case 8: {
						((BufferedResultSet) table).applyUpdate(68, new FilterEntry(rowId, null, new Object[] { columns, values }));
					}
					case 1: {
						filter.addPending(new PendingOperation(table, lock, 68, rowId, null, new RowValues(columns, values), settings.timeout, name));

						lock = null;
					}
				}
				if (isRead) {
					this.incrementChangeCount(table);
				}
			}

			// Each insert appends one row to the holder, whose single BIGINT column "__rowid__" is
			// created on first use.
			if (ResultHolder.isPresent(holder)) {
				if (holder.rows == null) {
					holder.column = new com.dorlafen.sql.ResultColumn(null, 0, "__rowid__", Types.BIGINT, 0, 11, 0, 0, null);
					holder.rows = new ObjectArrayList(1);
				}
				holder.rows.append(new Object[] { ValueConverter.boxLongAsNumber(rowId) });
			}
		} catch (SQLException e) {
			throw SqlErrors.create("Failed to insert a new record into table  " + this.getName() + ":" + e.getMessage(), e);
		} finally {
			this.releaseRecord(rowId, lock);
		}
		return rowId;
	}

	/**
	 * The table's database must be a WordDatabase, otherwise the cast throws ClassCastException.
	 */
	private static SqlContext getSchemaInfo(TableHandle table) {
		return ((WordDatabase)table.getDatabase()).getSqlContext();
	}

	protected static final WordTable openTable(int access, ArchiveNode file, QualifiedName target, SqlContext catalog, WordDatabase database, int mask, ConnectionSettings settings) throws SQLException {
		// The cell position is derived from the file and target name, and its resolved type forms
		// the cache key together with file and access.
		CellPosition position = CellPosition.fromFileAndName(file, target.getName());
		String name = formatKey(file, access, ColumnSet.resolveType(position)+"");
		Object result = cache.loadEntry(name, access, new Object[] { file, position, catalog, database }, mask, settings);
		// LOCK_OBJECT means the cache did not finish loading within settings.timeout and is
		// reported as a timeout error 721152.
		if (result == OperatorTokens.LOCK_OBJECT) {
			throw SqlErrors.create("Timeout Interrupted Exception: beyond " + settings.timeout + " msecs to open a table of " + file.getBaseName() + ".", 721152);
		}
		WordTable table = (WordTable) result;
		if (table != null) {
			// The target name is registered with its position only when a table was returned; a
			// null result is passed on unchanged.
			CellPosition.register(target, position);
		}
		return table;
	}

	private RowValues readRowData(CachingTableCursor table, long row, boolean isRead, String name) throws SQLException {
		RowValues valRowValues = null;
		// The row id's high word packs row and column; the value is read from the document only
		// when the row lies within 1..countOf(column) and the cursor position is negative or
		// equals row - 1, so position 2 reads only row 3.
		int packed = NumberUtil.highWord(row);
		int targetRow = NumberUtil.unpackRow(packed);

		if (targetRow > 0) {
			int position = CellPosition.positionOf(table);
			int column = NumberUtil.unpackColumn(packed);
			if (((position < 0) || (targetRow == position + 1)) && (targetRow <= this.handle.document.countOf(column)) && (targetRow > 0)) {
				valRowValues = NumberUtil.fetchValue(this.handle.document, column, targetRow, row);
			}
		}

		if (!isRead) {
			// For a buffered cursor the document value is passed to the cursor, which returns the
			// row value it holds for this id.
			valRowValues = (RowValues) ((BufferedResultSet) table).getRowValue(row, valRowValues);
		}
		return valRowValues;
	}

	@Override
	public void applyUpdates(PendingOperation operation) throws SQLException {
		// Only buffered cursor types 2, 4 and 8 commit here; operations of any other owner type
		// are ignored.
		switch (operation.owner.getType()) {
			case 2:
			case 4:
			case 8: {
				this.checkOpen();
				this.closeOtherCursors(operation.owner);
				// The id read before the write is what a failed insert restores into
				// operation.value.
				long row = operation.getLong();
				try {
					switch (operation.type) {
						case -72:
						case 68: {
							// operation.second is read as a two-element array of columns and
							// values; the new document row id replaces operation.value and is
							// locked into indexFile.
							final Object[] v2 = (Object[]) operation.second;
							operation.value = NumberUtil.insertRow(this.schema, this.handle.document, CellPosition.insertPositionOf(operation.owner), (Column[]) v2[0], (Object[]) v2[1], getSchemaInfo(operation.owner), operation.name);
							operation.indexFile = this.lockRecord(operation.owner.getFilter(), operation.getLong(), false, operation.priority);
							break;
						}
						case 71: {
							NumberUtil.updateCells(this.handle.document, operation.getLong(), (RowValues) operation.second, getSchemaInfo(operation.owner), operation.name);
							break;
						}
						case 72: {
							NumberUtil.markRow(this.handle.document, operation.getLong(), false, getSchemaInfo(operation.owner), operation.name);
							break;
						}
					}
					this.incrementChangeCount(operation.owner);
					return;
				} catch (SQLException e) {
					// Only type 68 undoes its lock and row id on failure; the error is chained
					// through setNextException.
					if (operation.type == 68) {
						this.releaseRecord(operation.getLong(), operation.indexFile);
						operation.indexFile = null;
						operation.value = row;
					}
					SQLException sqlexception = SqlErrors.create("Failed to commit row " + operation.value + " of table " + this.getName() + ":" + e.getMessage(), 262144);
					sqlexception.setNextException(e);
					throw sqlexception;
				}
			}
		}
	}

	@Override
	public void processUpdates(PendingOperation operation, boolean isRead) throws SQLException {
		switch (operation.owner.getType()) {
			case 2:
			case 4:
			case 8: {
				// For a buffered cursor with isRead false the change goes back to the cursor and
				// its lock is released; otherwise the document change is rolled back below.
				if (isRead) {
					break;
				}
				((BufferedResultSet) operation.owner).applyChange(operation);
				this.releaseRecord(operation.getLong(), operation.indexFile);
				operation.indexFile = null;
				return;
			}
		}

		this.checkOpen();
		this.closeOtherCursors(operation.owner);
		try { // rollback operation
			// An insert is undone by marking its row, an update or delete by writing the old
			// values from operation.first back; the lock is released whatever happens.
			switch (operation.type) {
				case -72:
				case 68: {
					NumberUtil.markRow(this.handle.document, operation.getLong(), false, getSchemaInfo(operation.owner), operation.name);
					break;
				}
				case 71:
				case 72: {
					NumberUtil.updateCells(this.handle.document, operation.getLong(), (RowValues) operation.first, getSchemaInfo(operation.owner), operation.name);
					break;
				}
			}
			this.incrementChangeCount(operation.owner);
		} catch (SQLException e) {
			SQLException sqlexception = SqlErrors.create("Failed to rollback row " + operation.value + " of table " + this.getName() + ":" + e.getMessage(), 262144);
			sqlexception.setNextException(e);
			throw sqlexception;
		} finally {
			this.releaseRecord(operation.getLong(), operation.indexFile);
			operation.indexFile = null;
		}
	}

	// Updates the values of an existing row
	@Override
	protected long insertRows(CachingTableCursor table, long rowId, Object types, Object[] values, Object[] invalidRows, int[] valueIndexes, boolean isRead, ConnectionSettings settings, String name) throws SQLException {
		// With isRead true this returns 0 without changing anything, because updateRow returns
		// false when its flag is false.
		if (isRead && (!this.updateRow(table, rowId, false, settings, name) || (values.length == 0))) {
			return 0;
		}
		this.checkOpen();

		boolean isRead0 = false;
		LockManager filter = table.getFilter();
		CloseableHandle lock = null;
		// Chooses buffered or direct writing with the same rules as updateRow.
		switch (table.getType()) {
			case 2:
			case 4:
			case 8: {
				if (filter.commitMode == 0) {
					break;
				}
			}
			default: {
				closeOtherCursors(table);
				isRead0 = true;
				break;
			}
		}

		if (NumberUtil.rowOfPacked(rowId) <= 0) {
			if (isRead0) {
				throw SqlErrors.create("Failed to update data because of an invalid row " + rowId + "!", 393216);
			}
		} else {
			lock = this.lockRecord(filter, rowId, false, settings.timeout);
		}

		try {
			RowValues oldValues = this.readRowData(table, rowId, isRead0, name);
			Column[] columns;
			// A flat column array takes each value to evaluate from invalidRows at the indexes in
			// valueIndexes.
			if (types instanceof Column[]) {
				columns = ((Column[]) types);
				if (valueIndexes != null) {
					for (int i = 0; i < valueIndexes.length; i++) {
						values[valueIndexes[i]] = ExpressionUtil.evaluate(invalidRows[valueIndexes[i]], settings.pageCacheSize, name);
					}
				}
			} else {
				// Nested column lists are flattened and need at least one list; e.g. lists [a] and
				// [b, c] with values 1 and {2, 3} give columns a, b, c with values 1, 2, 3.
				Column[][] columnLists = (Column[][]) types;
				if (valueIndexes != null) {
					for (int i = 0; i < valueIndexes.length; i++) {
						if (invalidRows[valueIndexes[i]] instanceof ExprNode) {
							ExprNode expr = (ExprNode) invalidRows[valueIndexes[i]];
							values[valueIndexes[i]] = expr.evaluate(columnLists[valueIndexes[i]].length, settings.pageCacheSize, name);
						} else {
							values[valueIndexes[i]] = ExpressionUtil.evaluate(invalidRows[valueIndexes[i]], settings.pageCacheSize, name);
						}
					}
				}
				ObjectArrayList cl = new ObjectArrayList(columnLists.length * columnLists[0].length);
				ObjectArrayList vl = new ObjectArrayList(columnLists.length * columnLists[0].length);
				for (int i = 0; i < columnLists.length; ++i) {
					if (columnLists[i].length == 1) {
						cl.append(columnLists[i][0]);
						vl.append(values[i]);
					} else {
						if (values[i] instanceof Object[]) {
							Object[] varray = (Object[]) values[i];
							if (varray.length == columnLists[i].length) {
								for (int j = 0; j < columnLists[i].length; ++j) {
									cl.append(columnLists[i][j]);
									vl.append(varray[j]);
								}
							} else {
								// A multi-column list needs an array of exactly matching length,
								// otherwise error 139299 is thrown.
								throw SqlErrors.create("The value count of update batch column list should be " + columnLists[i].length + ", not " + varray.length, 139299);
							}
						} else {
							throw SqlErrors.create("Update batch column list need " + columnLists[i].length + " values", 139299);
						}
					}
				}

				columns = new Column[cl.size()];
				cl.fillArray(columns);
				values = vl.toArray();
			}
			RowValues newRowValues = new RowValues(columns, values);
			if (isRead0) {
				// A direct write updates the document cells now; a buffered one only records old
				// and new values.
				NumberUtil.updateCells(this.handle.document, rowId, newRowValues, getSchemaInfo(table), name);
			}
			if (filter.commitMode == 0) {
				switch (table.getType()) {
					case 2:
					case 4:
					case 8: {
						((BufferedResultSet) table).applyUpdate(71, new FilterEntry(rowId, oldValues, newRowValues));
					}
					case 1: {
						filter.addPending(new PendingOperation(table, lock, 71, rowId, oldValues, newRowValues, settings.timeout, name));
						lock = null;
					}
				}
				if (isRead0) {
					this.incrementChangeCount(table);
				}
			}

			return rowId;
		} finally {
			this.releaseRecord(rowId, lock);
		}
	}

	@Override
	protected boolean isLocked(Object key) throws SQLException {
		this.checkOpen();
		return ((super.isLocked(key)) ? true : false);
	}

	@Override
	protected int executeSqlUpdate(int oper, String tableName, Object[] columns) throws SQLException {
		this.checkOpen();
		if (getIndexes() == null) {
			return 0;
		}
		int index = getIndexes().lookupIndex(tableName);
		if (index < 0) {
			// No index store gives 0; lookup results -1 and -2 give 2, other negative results 0,
			// and a found entry gives its ChangeSet count.
			return ((index == -2 || index == -1) ? 2 : 0);
		}
		return ((ChangeSet) getIndexes().getValue(index)).getCount();
	}

	@Override
	public void setTimeout(int timeout) throws SQLException {
		// The argument is treated as an access mode; a failed open check is also reported as a
		// failed upgrade to "rw".
		try {
			this.checkOpen();
			if (AccessModes.isWrite(timeout)) {
				this.handle.setTimeout(3);
			}
		} catch (SQLException e) {
			throw SqlErrors.create("Failed to upgrade the access mode of " + this.getName() + " table from \"r\" to \"rw\"", e);
		}
	}
}
