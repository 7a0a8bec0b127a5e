/*
 * Serves one table's rows on top of a shared TableHandle and its TableDefinition: it decodes
 * column values, seeks rows, inserts, updates and deletes records, commits or rolls back queued
 * changes, and runs referential checks as SQL through the session's JDBC connection. Each write
 * takes the table lock from the handle and, in direct mode, the row lock, then reads the old
 * record, checks constraints, writes through the definition, logs to changeLog and, for a
 * transaction in state 0, queues a RowLogEntry. Under isolation levels 2, 4 and 8 with a
 * transaction in state 0, writes are only recorded on the statement; commitLogEntry and
 * rollbackLogEntry later apply or undo them, first comparing stored bytes with the saved images.
 * applyColumnDefaults must run before computed columns are used, loadForeignKeys fills the key
 * lists the checks read, and close releases the handle and clears the definition.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.AccessModes;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.LockableFile;
import com.valsalia.concurrent.OperationContext;
import com.valsalia.concurrent.ResourcePool;
import com.valsalia.concurrent.TableSource;
import com.valsalia.expression.Comparison;
import com.valsalia.expression.Expression;
import com.valsalia.expression.ExpressionEvaluator;
import com.valsalia.expression.LiteralExpression;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.Constants;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.IntMap;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringIntMap;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.AbstractResultSet;
import com.valsalia.sql.AbstractTable2;
import com.valsalia.sql.ColumnRef;
import com.valsalia.sql.ColumnValue;
import com.valsalia.sql.ColumnValueBuffer;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.RowLogEntry;
import com.valsalia.sql.DeletedMarker;
import com.valsalia.sql.ForeignKeyRef;
import com.valsalia.sql.IndexKey;
import com.valsalia.sql.KeyUtils;
import com.valsalia.sql.LoggedRecord;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.RowImage;
import com.valsalia.sql.ScratchBuffer;
import com.valsalia.sql.SequenceBase;
import com.valsalia.sql.SessionContext;
import com.valsalia.sql.SingleColumnKey;
import com.valsalia.sql.SqlStatement;
import com.valsalia.sql.TransactionContext;
import com.valsalia.sql.TransactionLog;
import com.valsalia.sql.TransactionOp;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.DataSetResult;
import com.valsalia.sql.common.RecordSetContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AccessTable extends AbstractTable2 {
	/**
	 * One pool for every AccessTable instance: openTable asks it for an opened table under a key
	 * built from source, mode and name, and resetSharedLock clears it for all instances at once.
	 */
	private static transient ResourcePool sharedLock = new ResourcePool(new TableFactory());

	/**
	 * Retained in the constructor with retain(6) and released with release(6, 0) in close or in a
	 * failed constructor; it is null after close, which getDataFile and getRecordIndex check
	 * before touching storage.
	 */
	TableHandle table = null;

	/**
	 * Layout and constraint metadata: the constructor writes orderIndex into its columns,
	 * loadForeignKeys fills its key arrays, and close sets it to null last.
	 */
	TableDefinition definition = null;

	/**
	 * Created on first need by applyColumnDefaults; decodeValue, insertRecord and updateRecord
	 * lock on it while they place a row in it and evaluate a computed column, because every
	 * evaluation shares this one buffer.
	 */
	private ScratchBuffer blobBuffer = null;

	/**
	 * Maps a column's rank in stored-position order to its index in definition.columns;
	 * createCursor reads it, and each column's orderIndex holds the reverse mapping.
	 */
	private IntMap columnOrder = null;

	@Override
	protected ResourcePool getSharedLock() {
		return sharedLock;
	}

	/**
	 * Clears the pool shared by every instance, not only this table's entry.
	 */
	protected static final void resetSharedLock() {
		sharedLock.clear();
	}

	protected AccessTable(String tableName, TableHandle tableHandle,
			TableDefinition tableDefinition, String location, int accessMode,
			int openOptions, int lockOptions, int cacheOptions,
			int bufferOptions) throws SQLException {
		super(tableName, location, accessMode, openOptions, lockOptions,
				cacheOptions, bufferOptions);
		// The handle is retained before any step that can fail, so the catch below must release it
		// with the matching count before rethrowing.
		tableHandle.retain(6);
		table = tableHandle;
		// A writable open also needs access level 3 from the handle; when that is refused the
		// constructor throws and leaves table null.
		if (AccessModes.isWritable(accessMode)) {
			try {
				table.requireAccess(3);
			} catch (SQLException e) {
				table.release(6, 0);
				table = null;
				throw e;
			}
		}
		definition = tableDefinition;
		columnOrder = new IntMap(definition.columnCount);
		// Orders the columns by their stored position.
		int[] positions = new int[definition.columnCount];
		Integer[] ints = new Integer[definition.columnCount];
		for (int i4 = 0; i4 < definition.columnCount; i4++) {
			positions[i4] = definition.columns[i4].position;
			ints[i4] = new Integer(i4);
		}
		// After sorting positions ascending with the indexes carried along, ints[k] is the
		// definition index of the k-th column by position. Example: positions {3, 1, 2} give ints
		// {1, 2, 0}, so columnOrder maps 0 to 1, 1 to 2 and 2 to 0, and column 0 gets orderIndex
		// 2.
		ArrayUtils.sortWithValues(positions, ints, 0, definition.columnCount);
		for (int i4 = 0; i4 < definition.columnCount; i4++) {
			columnOrder.put(i4, ints[i4].intValue());
			definition.columns[ints[i4].intValue()].orderIndex = i4;
		}
	}

	/**
	 * Must run before any computed column is read or written, since it creates blobBuffer and
	 * prepares each expression against this table; it also binds the index set to the column-name
	 * mode that findFieldNumber uses.
	 */
	protected synchronized void applyColumnDefaults(OperationContext context)
			throws SQLException {
		columnNameMode = context.columnNameMode;
		if (definition.indexes != null) {
			definition.indexes.bind(this, columnNameMode);
		}
		RecordSetContext recordSetContext = null;
		for (int i = 0; i < definition.columns.length; i++) {
			ColumnDef columnDef = definition.columns[i];
			Object object = columnDef.getDefaultValue();
			if (object instanceof Expression) {
				if (object instanceof LiteralExpression) {
					LiteralExpression flag = (LiteralExpression) object;
					// Literal defaults YES and NO become Boolean values and NOW becomes a call to
					// now(); each continue skips the rest of the loop body for that column,
					// including its computed-expression step.
					if ("YES".equalsIgnoreCase(flag.getText())) {
						flag.setValue(Boolean.TRUE);
						continue;
					}
					if ("NO".equalsIgnoreCase(flag.getText())) {
						flag.setValue(Boolean.FALSE);
						continue;
					}
					if ("NOW".equalsIgnoreCase(flag.getText())) {
						columnDef.setDefaultValue(ExpressionEvaluator.createFunction("now"));
						continue;
					}
				}
				// A single ScratchBuffer and RecordSetContext are created for the first expression
				// found and reused for every later column.
				if (blobBuffer == null) {
					blobBuffer = new ScratchBuffer(this);
					recordSetContext = new RecordSetContext(getTableName());
				}
				KeyUtils.prepare(object, blobBuffer, this, recordSetContext);
			}
			// Computed columns are prepared even when the column has no expression default; they
			// are what later makes decodeValue and the write paths lock on blobBuffer.
			if (columnDef.computedExpression != null) {
				if (blobBuffer == null) {
					blobBuffer = new ScratchBuffer(this);
					recordSetContext = new RecordSetContext(getTableName());
				}
				KeyUtils.prepare(columnDef.computedExpression, blobBuffer, this,
						recordSetContext);
			}
		}
	}

	protected synchronized void initRowCache(boolean enabled,
			OperationContext context) throws SQLException {
		// Index lookups stay off until a call passes enabled true; the maps are created once and
		// kept across later calls.
		if (!enabled) {
			return;
		}
		if (indexNames == null) {
			indexNames = new StringIntMap(25);
			indexCache = new ObjectHashtable(200);
		}
		// Only an empty name map is filled, so a second call does not reopen the entries; slot i
		// in indexNames and indexEntries is entry i of definition.indexes, which refreshIndexes
		// relies on when it maps a named slot back to an index number.
		if (enabled && definition.indexes != null && indexNames.size() == 0) {
			synchronized (indexNames) {
				indexNames.clear();
				indexEntries = new Object[definition.indexes.entries.length];
				for (int i = 0; i < definition.indexes.entries.length; i++) {
					definition.indexes.entries[i].open(getTableName());
					indexNames.put(definition.indexes.entries[i].name, i);
					indexEntries[i] = definition.indexes.entries[i];
				}
			}
		}
		return;
	}

	@Override
	protected int findColumnIndex(AbstractResultSet resultSet, String columnName)
			throws SQLException {
		// The field number indexes definition.columns, but callers get the column's position-order
		// rank instead; a negative not-found result passes through unchanged.
		int i = findFieldNumber(columnName);
		if (i >= 0) {
			return definition.columns[i].orderIndex;
		}
		return i;
	}

	@Override
	protected ColumnValue createCursor(AbstractResultSet resultSet, int i,
			String dialect) throws SQLException {
		// Turns the position-order rank i back into a definition index through columnOrder, the
		// inverse of findColumnIndex.
		return createRecordCursor(resultSet, i, resultSet,
				columnOrder.get(i), dialect);
	}

	@Override
	protected int findFieldNumber(String columnName) {
		return definition.findColumn(columnName, columnNameMode);
	}

	@Override
	protected ColumnInfo getFieldDef(int i) {
		return definition.columns[i];
	}

	@Override
	protected ColumnValue createRecordCursor(SessionContext sessionContext,
			int i, RecordSetContext recordSetContext, int fieldNumber,
			String dialect) throws SQLException {
		// Refuses to build a column reader on a closed table; each reader carries the table's
		// encoding mode.
		checkOpen();
		AccessColumn accessColumn = new AccessColumn(sessionContext, i,
				recordSetContext, definition.columns[fieldNumber], dialect);
		accessColumn.mode = definition.encodingMode;
		return accessColumn;
	}

	@Override
	protected int getFetchSize() {
		// Rows per fetch are half of what fits in the buffer when each row takes recordSize plus
		// 8. Example: bufferSize 65536 and recordSize 120 give 65536 / 128 / 2 = 256; a record
		// size of 0 or a quotient of 0 falls back to 8.
		int i = 8;
		if (definition.recordSize > 0) {
			i = definition.bufferSize / (definition.recordSize + 8) / 2;
		}
		if (i <= 0) {
			i = 8;
		}
		return i;
	}

	@Override
	public int getColumnCount() {
		return definition.columnCount;
	}

	@Override
	public void close() throws SQLException {
		// Order matters: the base class closes first, then the handle is released under this
		// table's monitor, then shared resources are freed; definition is cleared in the outer
		// finally so that happens even if an earlier step throws.
		try {
			super.close();
			synchronized (this) {
				try {
					if (table != null) {
						table.release(6, 0);
					}
				} finally {
					// Cleared even when release throws, so a second close skips the release and
					// every data access afterwards reports the table as closed.
					table = null;
					indexNames = null;
				}
			}
			super.releaseResources();
		} finally {
			definition = null;
		}
	}

	@Override
	protected LockHandle lookupRecord(Object owner, byte[] rowId,
			boolean exclusive, int timeout) throws SQLException {
		// With a row cache on the handle the lock is taken by record number through the handle;
		// otherwise the data file is locked at a position built by toRowId.
		if (table.rowCache != null) {
			return table.lockRecord(this, getRecordNumber(rowId), exclusive);
		}
		return getDataFile().lock(owner, toRowId(rowId), getRowOffset(),
				exclusive, timeout);
	}

	private long toRowId(byte[] rowId) throws SQLException {
		// Packs the row id into one long: 2^56 plus the record number shifted left 16 bits plus
		// the record offset. Example: record 5, offset 3 gives 2^56 + 327680 + 3; the offset stays
		// in the low 16 bits only while it is below 65536.
		return 72057594037927936L
				+ ((long) getRecordNumber(rowId) << 16L)
				+ (long) getRecordOffset(rowId);
	}

	private long getRowOffset() throws SQLException {
		return 1;
	}

	protected LockableFile getDataFile() throws SQLException {
		// Every storage access in this class goes through here or getRecordIndex, so a read or
		// write after close fails with this error instead of using a released handle.
		if (closeState.isClosed() || table == null) {
			throw SQLState.SQLException("Failed to access table " + getTableName()
					+ " for it has been closed.", 393216);
		}
		return table.openDataFile();
	}

	protected IndexFile getRecordIndex() throws SQLException {
		if (closeState.isClosed() || table == null) {
			throw SQLState.SQLException("Failed to access table " + getTableName()
					+ " for it has been closed.", 393216);
		}
		return table.recordIndex;
	}

	@Override
	public TableSource getTableState() {
		return table.source;
	}

	@Override
	protected IndexKey resolveIndexKey(int i, ColumnRef columnRef,
			String dialect) throws SQLException {
		return IndexFinder.findKey(columnRef.condition,
				definition.indexes.entries[i], columnRef.operand, dialect);
	}

	@Override
	protected boolean matchIndexKey(int i, IndexKey indexKey,
			String dialect) throws SQLException {
		return IndexVerifier.matches(indexKey, definition,
				definition.indexes.entries[i], dialect);
	}

	@Override
	protected SequenceBase openIndexCursor(int i,
			ColumnRef columnRef, IndexKey indexKey, String dialect,
			int option, String dialect0) throws SQLException {
		return definition.openIndexCursor(i, columnRef, indexKey, dialect,
				getDataFile(), option);
	}

	@Override
	public int scanRows(boolean exact, int i) throws SQLException {
		return definition.countRows(getDataFile(), exact);
	}

	@Override
	protected Object decodeValue(Object object, ColumnInfo columnInfo, int type,
			String dialect) throws SQLException {
		// A null stored value decodes to null before the column is inspected.
		if (object == null) {
			return null;
		}
		ColumnDef columnDef = ((AccessColumn) columnInfo).column;
		// Computed columns are not read from storage: the row is placed in the shared blobBuffer
		// and the expression is evaluated against it while holding the buffer's lock, so another
		// thread cannot swap the row in between.
		if (columnDef.computedExpression != null) {
			Object value;
			synchronized (blobBuffer) {
				blobBuffer.setRow(getEmptyMarker(), object);
				value = ExpressionEvaluator.evaluate(columnDef.computedExpression,
						type, dialect);
			}
			return value;
		}
		Object value;
		// A RowBuffer row is split into column offsets only when its ColumnValues is flagged
		// stale; the flag is then cleared so later columns of the same row reuse the parse.
		// getRowBuffer is what puts a ColumnValues in each slot.
		if (object instanceof RowBuffer) {
			RowBuffer rowBuffer = (RowBuffer) object;
			ColumnValues columnValues = (ColumnValues) rowBuffer.values[rowBuffer.current];
			if (columnValues.stale) {
				RecordCodec.parse(columnValues, definition,
						rowBuffer.rows[rowBuffer.current], 0,
						rowBuffer.rows[rowBuffer.current].length);
				columnValues.stale = false;
			}
			value = RecordCodec.decodeColumn(columnDef,
					columnValues.offsets[columnDef.fieldIndex],
					columnValues.buffer, columnValues.lengths[columnDef.fieldIndex],
					columnValues.flags[columnDef.fieldIndex], definition, definition,
					getDataFile());
		} else {
			// A plain byte array is one encoded record, and only the requested field is decoded
			// from it on each call, with nothing cached.
			byte[] bytes = (byte[]) object;
			value = RecordCodec.decodeField(columnDef.fieldIndex, bytes, 0,
					bytes.length, definition, getDataFile());
		}
		// Columns with an external reference are loaded through the handle once a value exists,
		// unless externalResolved is set; the stored value is converted for the dialect before the
		// lookup.
		if (columnDef.externalRef != null && !columnDef.externalResolved
				&& value != null) {
			value = TableHandle.loadExternalValue(this.getTableName(), columnDef,
					ValueConverter.convert(value, dialect), this.table);
		}
		// Trims trailing blanks from character values.
		if (type == 32) {
			switch (columnDef.getDataType()) {
			case 1:
			case 12: {
				if (EncodingUtil.isByteEncoding(definition.encodingMode)) {
					value = ArrayUtils.trimTrailingBytes((byte[]) value,
							(byte) 32);
					if (value == Constants.EMPTY_BYTES) {
						value = null;
					}
				} else {
					value = ArrayUtils.trimTrailingChars((char[]) value, ' ');
					if (value == Constants.EMPTY_CHARS) {
						value = null;
					}
				}
			}
			}
		}
		return value;
	}

	@Override
	protected boolean isEmptyRowId(byte[] rowId) {
		// Either the shared empty marker itself or any id whose record number is 0 counts as
		// empty.
		return rowId == TableDefinition.EMPTY_ROW_ID
				|| getRecordNumber(rowId) == 0;
	}

	@Override
	protected boolean isEndRowId(byte[] rowId) {
		// Besides the END_ROW_ID instance itself, any id carrying record number 8388607 is treated
		// as the end.
		return rowId == TableDefinition.END_ROW_ID
				|| getRecordNumber(rowId) == 8388607;
	}

	@Override
	protected byte[] getEmptyMarker() {
		return TableDefinition.EMPTY_ROW_ID;
	}

	@Override
	protected byte[] getEndMarker() {
		return TableDefinition.END_ROW_ID;
	}

	@Override
	protected byte[] expandRecord(byte[] rowId, int i) throws SQLException {
		return definition.expandRecord(rowId, i, getDataFile());
	}

	private int getRecordNumber(byte[] rowId) {
		return TableDefinition.getRecordNumber(rowId);
	}

	private int getRecordOffset(byte[] rowId) {
		return TableDefinition.getRecordOffset(rowId);
	}

	@Override
	protected int countRecordFields(byte[] rowId) throws SQLException {
		return definition.countFields(rowId, getDataFile());
	}

	@Override
	public RowBuffer getRowBuffer(int i) {
		RowBuffer rowBuffer = super.getRowBuffer(i);
		// Each slot gets its own ColumnValues on first use; decodeValue and updateRecord cast
		// values[current] to ColumnValues and depend on this.
		if (rowBuffer.values == null) {
			ColumnValues[] columnValuesArray = new ColumnValues[rowBuffer.capacity];
			for (int i0 = 0; i0 < columnValuesArray.length; i0++) {
				columnValuesArray[i0] = new ColumnValues(definition);
			}
			rowBuffer.values = columnValuesArray;
		}
		return rowBuffer;
	}

	@Override
	protected int seekRow(TransactionContext transactionContext,
			byte[] rowId, int i, byte[][] rows, RowBuffer rowBuffer, int i0)
			throws SQLException {
		checkOpen();
		// Under isolation levels 2, 4 and 8 a non-exclusive read first waits for the row, passing
		// 100 as the wait argument; exclusive buffers skip the wait.
		if (transactionContext != null) {
			switch (transactionContext.isolationLevel) {
			case 2:
			case 4:
			case 8: {
				if (rowBuffer.exclusive) {
					break;
				}
				waitForRow(transactionContext, rowId, 100);
				break;
			}
			}
		}
		// The table lock is taken outside the monitor and released in finally; the seek itself
		// runs synchronized on this table, like the write methods, so it does not interleave with
		// them.
		LockHandle[] locks = table.lockTable(this);
		try {
			int result;
			synchronized (this) {
				result = definition.seek(rowId, rows, i, rowBuffer,
						getDataFile());
			}
			return result;
		} catch (SQLException sqlException) {
			// Failures are rewrapped with the row id and table name under code 393216, keeping the
			// original as the next exception.
			SQLException wrapped = SQLState.SQLException("Failed "
					+ "to go Rowid "
					+ ArrayUtils.toDisplayString(rowId)
					+ " of table "
					+ getTableName()
					+ ":" + sqlException.getMessage(), 393216);
			wrapped.setNextException(sqlException);
			throw wrapped;
		} finally {
			table.unlockTable(locks);
		}
	}

	@Override
	protected synchronized boolean deleteRecord(SqlStatement sqlStatement,
			byte[] rowId, boolean deleting, OperationContext context,
			String dialect) throws SQLException {
		// A call with deleting false does nothing and reports false.
		if (!deleting) {
			return false;
		}
		checkOpen();
		TransactionContext transactionContext = sqlStatement
				.getTransactionContext();
		// Under isolation 2, 4 or 8 with a transaction in state 0 the delete is deferred: nothing
		// is written, the statement records the change and commitLogEntry applies it later. Every
		// other case falls through into default, calls prepareModification and deletes now.
		boolean direct = true;
		switch (sqlStatement.getIsolationLevel()) {
		case 2:
		case 4:
		case 8: {
			if (transactionContext.state == 0) {
				direct = false;
				break;
			}
		}
		default: {
			prepareModification(sqlStatement);
		}
		}
		LockHandle[] locks = null;
		LockHandle rowLock = null;
		try {
			locks = table.lockTable(this);
			if (direct) {
				// Direct deletes reject record numbers below 1 and take the row lock before the
				// old image is read.
				if (getRecordNumber(rowId) < 1) {
					throw SQLState.SQLException("Failed"
							+ " to delete " + "because of an "
							+ "invalid record "
							+ "number: " + rowId
							+ "!", 393216);
				}
				rowLock = lockRow(transactionContext, rowId,
						false, context.timeout);
			}
			// In deferred mode the statement's pending image stands in for the stored one; null
			// means there is no row to delete, and the false return still passes through the
			// finally block.
			byte[] oldRecord = readRecord(sqlStatement, rowId, direct);
			if (oldRecord == null) {
				return false;
			}
			// Cascading deletes run before the exported-key check, so referencing rows they remove
			// no longer make that check fail; any remaining referencing row aborts with code
			// 143360.
			if (definition.cascadeDeleteKeys != null) {
				checkPrimaryKeyReferences(
						(ConnectionHandle) sqlStatement, oldRecord,
						true);
			}
			if (definition.exportedKeys != null) {
				if (!checkPrimaryKeyReferences(
						(ConnectionHandle) sqlStatement, oldRecord,
						false)) {
					throw SQLState.SQLException("Failed"
							+ " to delete "
							+ "record from "
							+ "table  "
							+ getTableName()
							+ " because "
							+ "primary "
							+ "key "
							+ "referential "
							+ "integrity.", 143360);
				}
			}
			if (direct) {
				// A null from removeRecord is treated as nothing deleted; otherwise the removed
				// bytes, not the earlier read, go to the change log.
				byte[] removedRecord = definition.removeRecord(rowId,
						getDataFile(), dialect);
				if (removedRecord == null) {
					return false;
				}
				if (changeLog != null) {
					changeLog.logDelete(getRowKey(rowId), removedRecord, 0,
							removedRecord.length, context.session, dialect);
				}
			}
			// Only transactions in state 0 queue a RowLogEntry with op code 77 for a delete;
			// levels 2, 4 and 8 also record a RowImage on the statement, and commitLogEntry
			// applies their entries later.
			if (transactionContext.state == 0) {
				switch (sqlStatement.getIsolationLevel()) {
				case 1: {
					transactionContext
							.addOperation((TransactionOp) new RowLogEntry(
									sqlStatement, 77,
									rowId, oldRecord, null,
									context.session, context.timeout,
									dialect));
					break;
				}
				case 2:
				case 4:
				case 8: {
					((LoggedRecord) sqlStatement).recordChange(77,
							new RowImage(rowId, oldRecord,
									null));
					transactionContext
							.addOperation((TransactionOp) new RowLogEntry(
									sqlStatement, 77,
									rowId, oldRecord, null,
									context.session, context.timeout,
									dialect));
					break;
				}
				default: {
					break;
				}
				}
			}
		} catch (SQLException sqlException) {
			SQLException wrapped = SQLState.SQLException("Failed"
					+ " to " + (deleting ? "delete" : "recall")
					+ " Record " + rowId + " of table "
					+ getTableName() + ":" + sqlException.getMessage(),
					393216);
			wrapped.setNextException(sqlException);
			throw wrapped;
		} finally {
			unlockRow(rowId, rowLock);
			table.unlockTable(locks);
			table.flush();
		}
		return true;
	}

	@Override
	protected synchronized byte[] insertRecord(SqlStatement sqlStatement,
			int[] columnIds, Object[] values, Object[] generatedKeys,
			OperationContext context, String dialect) throws SQLException {
		checkOpen();
		TransactionContext transactionContext = sqlStatement
				.getTransactionContext();
		byte[] rowId = null;
		// In deferred mode the statement allocates the row id and the record is not appended here;
		// in every other case rowId stays null until appendRecord below.
		switch (sqlStatement.getIsolationLevel()) {
		case 2:
		case 4:
		case 8: {
			if (transactionContext.state == 0) {
				rowId = ((LoggedRecord) sqlStatement)
						.allocateRowId();
				break;
			}
		}
		default: {
			prepareModification(sqlStatement);
		}
		}
		LockHandle[] locks = table.lockTable(this);
		try {
			byte[] newRecord = definition.buildRecord(columnIds, values, null,
					this, context.session, dialect);
			// Computed columns missing from columnIds get an extra id and value slot; each is
			// evaluated against the record built so far and the record is rebuilt, so a later
			// computed column sees the values of earlier ones.
			if (definition.computedColumns != null) {
				for (int i = 0; i < definition.computedColumns.length; i++) {
					ColumnDef columnDef = definition.columns[definition.computedColumns[i]];
					int position = ArrayUtils.indexOf(columnIds,
							definition.computedColumns[i]);
					if (position < 0) {
						columnIds = ArrayUtils.resizeInts(columnIds, 0,
								columnIds.length, columnIds.length + 1);
						columnIds[columnIds.length - 1] = definition.computedColumns[i];
						values = ArrayUtils.resizeObjects(values, 0,
								values.length, values.length + 1);
						position = values.length - 1;
					}
					synchronized (blobBuffer) {
						blobBuffer.setRow(getEmptyMarker(), newRecord);
						values[position] = ExpressionEvaluator.evaluate(
								columnDef.computedExpression, context.session,
								dialect);
						newRecord = definition.buildRecord(columnIds, values,
								null, this, context.session, dialect);
					}
				}
			}
			// generatedKeys[0] arrives holding the requested column ids, where an empty array
			// means any column; when the auto-increment column qualifies it is replaced by a
			// one-row result holding definition.lastAutoIncrement under that column's name.
			if (definition.autoIncrementColumn >= 0 && generatedKeys != null) {
				int[] requestedColumns = (int[]) generatedKeys[0];
				if (requestedColumns.length == 0
						|| ArrayUtils.indexOf(requestedColumns,
								definition.autoIncrementColumn) >= 0) {
					ColumnDescriptor[] columnDescriptors = { new ColumnDescriptor(
							null,
							0,
							definition.columns[definition.autoIncrementColumn]
									.getName(dialect),
							4,
							0,
							11, 0,
							0, null) };
					ObjectList tmpVector = new ObjectList(1);
					tmpVector.add((Object) new Object[] { ValueConverter
							.valueOf(definition.lastAutoIncrement) });
					generatedKeys[0] = new DataSetResult(
							columnDescriptors, tmpVector,
							null);
				}
			}
			if (definition.indexes != null) {
				definition.indexes.update(sqlStatement, rowId, null,
						newRecord, this, dialect);
			}
			// Foreign keys are checked only for supplied columns, and not at all while
			// skipReferentialChecks is set, which checkUniqueConstraint does while its statements
			// run.
			if (definition.importedKeys != null && !context.skipReferentialChecks) {
				if (!checkForeignKeys(sqlStatement, columnIds, values)) {
					throw SQLState.SQLException("Failed"
							+ " to insert "
							+ "a new record "
							+ "into table  "
							+ getTableName()
							+ " because "
							+ "foreign "
							+ "key "
							+ "referential "
							+ "integrity.", 143360);
				}
			}
			// Direct mode appends the record, registers the new row id with the base class and
			// logs the insert; the id returned is the one appendRecord produced.
			if (rowId == null) {
				rowId = definition.appendRecord(newRecord, this,
						getDataFile(), dialect);
				registerRow(rowId);
				if (changeLog != null) {
					changeLog.logInsert(getRowKey(rowId), newRecord, 0,
							newRecord.length, context.session, dialect);
				}
			}
			// Same transaction bookkeeping as deleteRecord, with op code 73 and only a new image.
			if (transactionContext.state == 0) {
				switch (sqlStatement.getIsolationLevel()) {
				case 1: {
					transactionContext
							.addOperation((TransactionOp) new RowLogEntry(
									sqlStatement, 73,
									rowId, null, newRecord,
									context.session, context.timeout,
									dialect));
					break;
				}
				case 2:
				case 4:
				case 8: {
					((LoggedRecord) sqlStatement).recordChange(73,
							new RowImage(rowId, null,
									newRecord));
					transactionContext
							.addOperation((TransactionOp) new RowLogEntry(
									sqlStatement, 73,
									rowId, null, newRecord,
									context.session, context.timeout,
									dialect));
					break;
				}
				default: {
					break;
				}
				}
			}
			return rowId;
		} catch (SQLException sqlException) {
			// Any failure, including a constraint error thrown above, is rewrapped under code
			// 393216 with the original chained.
			SQLException wrapped = SQLState.SQLException("Failed "
					+ "to "
					+ "insert "
					+ "a new record "
					+ "into table  "
					+ getTableName()
					+ ":"
					+ sqlException.getMessage(), 393216);
			wrapped.setNextException(sqlException);
			throw wrapped;
		} finally {
			table.unlockTable(locks);
			table.flush();
		}
	}

	@Override
	public boolean checkLogEntry(RowLogEntry cursorRow) throws SQLException {
		TransactionContext transactionContext = cursorRow.statement
				.getTransactionContext();
		// Under isolation 2, 4 or 8 an entry for any op other than insert (73) takes its row lock,
		// and a granted lock is recorded on the transaction; inserts need no lock here. The method
		// returns true in every case.
		switch (cursorRow.statement.getIsolationLevel()) {
		case 2:
		case 4:
		case 8: {
			checkOpen();
			LockHandle rowLock = null;
			byte[] rowId = cursorRow.rowId;
			if (cursorRow.opCode == 73) {
				return true;
			} else {
				rowLock = lockRow(cursorRow.statement.getTransactionContext(),
						cursorRow.rowId, false, cursorRow.timeout);
				if (rowLock != null) {
					transactionContext.addLockedEntry(cursorRow);
				}
			}
			return true;
		}
		default: {
			return true;
		}
		}
	}

	@Override
	public synchronized void commitLogEntry(RowLogEntry cursorRow)
			throws SQLException {
		TransactionContext transactionContext = cursorRow.statement
				.getTransactionContext();
		// Only entries of isolation 2, 4 and 8 are applied here; that case falls into default,
		// which returns for every level.
		switch (cursorRow.statement.getIsolationLevel()) {
		case 2:
		case 4:
		case 8: {
			checkOpen();
			prepareModification(cursorRow.statement);
			LockHandle rowLock = null;
			byte[] rowId = cursorRow.rowId;
			// A queued insert whose row id has a negative record number is not locked; every other
			// entry locks its row first.
			if (cursorRow.opCode == 73
					&& getRecordNumber(rowId) < 0) {
				rowLock = null;
			} else {
				rowLock = lockRow(cursorRow.statement.getTransactionContext(),
						cursorRow.rowId, false, cursorRow.timeout);
			}
			try {
				// A non-insert entry rereads the stored row and requires it to equal the
				// before-image captured when the change was queued; any difference means the row
				// was changed meanwhile and fails with code 262144 before anything is written.
				if (cursorRow.opCode != 73) {
					byte[] currentRecord = readRecord(cursorRow.statement,
							cursorRow.rowId, true);
					if (!ArrayUtils.sameBytes(currentRecord,
							cursorRow.oldImage)) {
						throw SQLState.SQLException("Failed"
								+ " to "
								+ "commit "
								+ "Record "
								+ ArrayUtils
										.toDisplayString(cursorRow.rowId)
								+ " "
								+ "of table "
								+ getTableName()
								+ " for "
								+ "that row has "
								+ "been modified "
								+ "by other "
								+ "transaction or "
								+ "process.", 262144);
					}
				}
				if (definition.indexes != null) {
					try {
						// Index updates are skipped for deletes (77) here; inserts and updates
						// move the index from oldImage to newImage.
						if (cursorRow.opCode != 77) {
							definition.indexes
									.update(cursorRow.statement, rowId,
											cursorRow.oldImage,
											cursorRow.newImage,
											this,
											cursorRow.dialect);
						}
					} catch (SQLException sqlException) {
						SQLException wrapped = SQLState.SQLException("Failed to commit Record "
								+ ArrayUtils.toDisplayString(cursorRow.rowId)
								+ " of table " + getTableName()
								+ " because of index issues:"
								+ sqlException.getMessage(),
								262144);
						wrapped.setNextException(sqlException);
						throw wrapped;
					}
				}
				// Inserts, and op -77 handled the same way, append newImage and store the new row
				// id in the entry; updates replace oldImage by newImage; deletes remove the row.
				switch (cursorRow.opCode) {
				case 73:
				case -77: {
					cursorRow.rowId = definition
							.appendRecord(cursorRow.newImage, this,
									getDataFile(), cursorRow.dialect);
					registerRow(cursorRow.rowId);
					break;
				}
				case 76: {
					definition.replaceRecord(cursorRow.rowId,
							cursorRow.oldImage, cursorRow.newImage,
							this, getDataFile(), cursorRow.dialect);
					break;
				}
				case 77: {
					definition.removeRecord(cursorRow.rowId,
							getDataFile(), cursorRow.dialect);
					break;
				}
				}
				// Change-log calls mirror the applied op, using the row id as it stands after an
				// append.
				if (changeLog != null) {
					switch (cursorRow.opCode) {
					case 73:
					case -77: {
						changeLog.logInsert(getRowKey(cursorRow.rowId),
								cursorRow.newImage, 0,
								cursorRow.newImage.length,
								cursorRow.session,
								cursorRow.dialect);
						break;
					}
					case 77: {
						changeLog.logDelete(getRowKey(cursorRow.rowId),
								cursorRow.oldImage, 0,
								cursorRow.oldImage.length,
								cursorRow.session,
								cursorRow.dialect);
						break;
					}
					case 76: {
						changeLog.logUpdate(getRowKey(cursorRow.rowId),
								cursorRow.oldImage, 0,
								cursorRow.oldImage.length,
								cursorRow.newImage, 0,
								cursorRow.newImage.length,
								cursorRow.session,
								cursorRow.dialect);
						break;
					}
					default:
						break;
					}
				}
			} catch (SQLException sqlException) {
				// A failed insert puts back the row id the entry held before the append, so the
				// error message and the finally block see that id.
				if (cursorRow.opCode == 73) {
					cursorRow.rowId = rowId;
				}
				SQLException wrapped = SQLState.SQLException("Failed to commit Record "
						+ ArrayUtils.toDisplayString(cursorRow.rowId)
						+ " of table " + getTableName()
						+ ":" + sqlException.getMessage(),
						262144);
				wrapped.setNextException(sqlException);
				throw wrapped;
			} finally {
				// An insert whose id has a non-negative record number is registered with the
				// transaction log instead of being unlocked; every other entry releases its row
				// lock here.
				if (cursorRow.opCode == 73
						&& getRecordNumber(cursorRow.rowId) >= 0) {
					((TransactionLog) transactionContext)
							.registerInsert(rowId, cursorRow);
				} else {
					unlockRow(rowId, rowLock);
				}
			}
		}
		default:
			return;
		}
	}

	@Override
	public synchronized void rollbackLogEntry(RowLogEntry cursorRow,
			boolean written) throws SQLException {
		cursorRow.statement.getTransactionContext();
		// Under 2, 4 or 8 an entry never written to storage is only discarded from the statement;
		// written entries and all other levels fall through to undo the stored change.
		switch (cursorRow.statement.getIsolationLevel()) {
		case 2:
		case 4:
		case 8:
			if (written) {
				break;
			}
			((LoggedRecord) cursorRow.statement).discard(cursorRow);
			return;
		default:
			break;
		}
		checkOpen();
		prepareModification(cursorRow.statement);
		LockHandle[] locks = null;
		LockHandle rowLock = null;
		try {
			locks = table.lockTable(this);
			rowLock = lockRow(cursorRow.statement.getTransactionContext(),
					cursorRow.rowId, false, cursorRow.timeout);
			byte[] currentRecord = RecordCodec.readRecord(
					getRecordNumber(cursorRow.rowId),
					getRecordOffset(cursorRow.rowId),
					definition.recordLayout, getDataFile());
			// The stored row must still equal the entry's after-image; otherwise the undo would
			// overwrite a later change, so it fails with code 262144.
			if (!ArrayUtils.sameBytes(currentRecord,
					cursorRow.newImage)) {
				throw SQLState.SQLException("Failed"
						+ " to "
						+ "rollback "
						+ "Record "
						+ ArrayUtils
								.toDisplayString(cursorRow.rowId)
						+ " of "
						+ "table "
						+ getTableName()
						+ " for "
						+ "that row has "
						+ "been modified "
						+ "by other "
						+ "transaction "
						+ "or process.", 262144);
			}
			if (definition.indexes != null) {
				try {
					// Index undo moves from newImage back to oldImage for every op except inserts
					// (73 and -77).
					if (cursorRow.opCode != 73
							&& cursorRow.opCode != -77) {
						definition.indexes
								.update(cursorRow.statement,
										cursorRow.rowId,
										cursorRow.newImage,
										cursorRow.oldImage,
										this,
										cursorRow.dialect);
					}
				} catch (SQLException sqlException) {
					SQLException wrapped = SQLState.SQLException("Failed "
							+ "to "
							+ "rollback "
							+ "Record "
							+ ArrayUtils
									.toDisplayString(cursorRow.rowId)
							+ " of "
							+ "table "
							+ getTableName()
							+ " because "
							+ "of "
							+ "index "
							+ "issues:"
							+ sqlException
									.getMessage(),
							262144);
					wrapped
							.setNextException(sqlException);
					throw wrapped;
				}
			}
			// Each op is reversed: inserted rows are removed, a deleted row is appended again from
			// oldImage under a new row id stored in the entry, and an update is replaced back by
			// its old image.
			switch (cursorRow.opCode) {
			case 73:
			case -77: {
				definition.removeRecord(cursorRow.rowId,
						getDataFile(), cursorRow.dialect);
				break;
			}
			case 77: {
				cursorRow.rowId = definition
						.appendRecord(cursorRow.oldImage, this,
								getDataFile(), cursorRow.dialect);
				break;
			}
			case 76: {
				definition.replaceRecord(cursorRow.rowId,
						cursorRow.newImage, cursorRow.oldImage,
						this, getDataFile(), cursorRow.dialect);
				break;
			}
			default:
				break;
			}
			// The change log records the reverse operation, so a rolled-back insert appears as a
			// delete of newImage and a rolled-back update as an update from newImage to oldImage.
			if (changeLog != null) {
				switch (cursorRow.opCode) {
				case 73:
				case -77: {
					changeLog.logDelete(getRowKey(cursorRow.rowId),
							cursorRow.newImage, 0,
							cursorRow.newImage.length,
							cursorRow.session,
							cursorRow.dialect);
					break;
				}
				case 77: {
					changeLog.logInsert(getRowKey(cursorRow.rowId),
							cursorRow.oldImage, 0,
							cursorRow.oldImage.length,
							cursorRow.session,
							cursorRow.dialect);
					break;
				}
				case 76: {
					changeLog.logUpdate(getRowKey(cursorRow.rowId),
							cursorRow.newImage, 0,
							cursorRow.newImage.length,
							cursorRow.oldImage, 0,
							cursorRow.oldImage.length,
							cursorRow.session,
							cursorRow.dialect);
					break;
				}
				default:
					break;
				}
			}
		} catch (SQLException sqlException) {
			SQLException wrapped = SQLState.SQLException("Failed to "
					+ "rollback Record "
					+ ArrayUtils.toDisplayString(cursorRow.rowId)
					+ " of table " + getTableName() + ":"
					+ sqlException.getMessage(), 262144);
			wrapped.setNextException(sqlException);
			throw wrapped;
		} finally {
			unlockRow(cursorRow.rowId, rowLock);
			table.unlockTable(locks);
			table.flush();
		}
	}

	@Override
	protected synchronized byte[] updateRecord(SqlStatement sqlStatement,
			byte[] rowId, RowBuffer rowBuffer, int[] columnIds, Object[] values,
			Object[] expressions, int[] evaluatedColumns, boolean deleteFirst,
			OperationContext context, String dialect)
			throws SQLException {
		if (deleteFirst
				&& (!deleteRecord(sqlStatement, rowId, false, context,
						dialect) || values.length == 0)) {
			return null;
		}
		checkOpen();
		TransactionContext transactionContext = sqlStatement
				.getTransactionContext();
		boolean direct = true;
		// Deferred versus direct mode is chosen exactly as in deleteRecord.
		switch (sqlStatement.getIsolationLevel()) {
		case 2:
		case 4:
		case 8: {
			if (transactionContext.state == 0) {
				direct = false;
				break;
			}
		}
		default: {
			prepareModification(sqlStatement);
		}
		}
		LockHandle[] locks = null;
		LockHandle rowLock = null;
		try {
			locks = table.lockTable(this);
			// Direct updates reject record numbers below 1 and hold the row lock until the finally
			// block.
			if (direct) {
				if (getRecordNumber(rowId) < 1) {
					throw SQLState.SQLException("Failed"
							+ " to " + "update "
							+ "because of "
							+ "an invalid "
							+ "record number: "
							+ rowId + "!", 393216);
				}
				rowLock = lockRow(transactionContext, rowId,
						false, context.timeout);
			}
			byte[] oldRecord = readRecord(sqlStatement, rowId, direct);
			if (oldRecord == null) {
				return null;
			}
			// The row buffer's current slot gets a copy of the old record, so later changes to the
			// slot leave oldRecord intact for the comparison, checks and logging below.
			rowBuffer.rows[rowBuffer.current] = ArrayUtils.copy(oldRecord);
			rowBuffer.setState(rowBuffer.current, 1);
			// Expression-valued columns listed in evaluatedColumns are evaluated before the record
			// is built, replacing their entries in values.
			if (evaluatedColumns != null) {
				for (int i = 0; i < evaluatedColumns.length; i++) {
					values[evaluatedColumns[i]] = ExpressionEvaluator.evaluate(
							expressions[evaluatedColumns[i]], context.session,
							dialect);
				}
			}
			ColumnValues columnValues = (ColumnValues) rowBuffer.values[rowBuffer.current];
			// The old record is parsed into the slot's ColumnValues, which buildRecord receives
			// alongside the new values.
			RecordCodec.parse(columnValues, definition,
					oldRecord, 0, oldRecord.length);
			byte[] newRecord = definition.buildRecord(columnIds, values,
					columnValues, this, context.session, dialect);
			// Same computed-column pass as insertRecord, except each rebuild also receives the
			// parsed old record.
			if (definition.computedColumns != null) {
				for (int i = 0; i < definition.computedColumns.length; i++) {
					ColumnDef columnDef = definition.columns[definition.computedColumns[i]];
					int position = ArrayUtils.indexOf(columnIds,
							definition.computedColumns[i]);
					if (position < 0) {
						columnIds = ArrayUtils.resizeInts(columnIds, 0,
								columnIds.length, columnIds.length + 1);
						columnIds[columnIds.length - 1] = definition.computedColumns[i];
						values = ArrayUtils.resizeObjects(values, 0,
								values.length, values.length + 1);
						position = values.length - 1;
					}
					synchronized (blobBuffer) {
						blobBuffer.setRow(getEmptyMarker(), newRecord);
						values[position] = ExpressionEvaluator.evaluate(
								columnDef.computedExpression, context.session,
								dialect);
						newRecord = definition.buildRecord(columnIds, values,
								columnValues, this, context.session, dialect);
					}
				}
			}
			// An update that leaves the bytes unchanged returns the row id at once, skipping
			// index, constraint, write and log work; locks are still released in finally.
			if (ArrayUtils.sameBytes(oldRecord, newRecord)) {
				return rowId;
			}
			if (definition.indexes != null) {
				definition.indexes.update(sqlStatement, rowId, oldRecord,
						newRecord, this, dialect);
			}
			if (definition.importedKeys != null && !context.skipReferentialChecks) {
				if (!checkForeignKeys(sqlStatement, columnIds, values)) {
					throw SQLState.SQLException("Failed"
							+ " to update " + "table  "
							+ getTableName() + " because "
							+ "foreign key "
							+ "referential "
							+ "integrity.", 143360);
				}
			}
			// Cascading updates rewrite referencing rows before the exported-key check, so rows
			// they moved to the new key no longer match the old key values that check searches
			// for.
			if (definition.cascadeUpdateKeys != null) {
				checkUniqueConstraint(sqlStatement, oldRecord, columnIds,
						values, context, true);
			}
			if (definition.exportedKeys != null) {
				if (!checkUniqueConstraint(sqlStatement, oldRecord,
						columnIds, values, context, false)) {
					throw SQLState.SQLException("Failed"
							+ " to update "
							+ "record from "
							+ "table  "
							+ getTableName()
							+ " because "
							+ "primary "
							+ "key "
							+ "referential "
							+ "integrity.", 143360);
				}
			}
			// A false from replaceRecord makes the update report null; deferred mode writes
			// nothing here.
			if (direct) {
				if (!definition.replaceRecord(rowId, oldRecord, newRecord,
						this, getDataFile(), dialect)) {
					return null;
				}
			}
			// Same transaction bookkeeping as deleteRecord, with op code 76 and both images.
			if (transactionContext.state == 0) {
				switch (sqlStatement.getIsolationLevel()) {
				case 1: {
					transactionContext
							.addOperation((TransactionOp) new RowLogEntry(
									sqlStatement, 76,
									rowId, oldRecord,
									newRecord, context.session,
									context.timeout, dialect));
					break;
				}
				case 2:
				case 4:
				case 8: {
					((LoggedRecord) sqlStatement).recordChange(76,
							new RowImage(rowId, oldRecord,
									newRecord));
					transactionContext
							.addOperation((TransactionOp) new RowLogEntry(
									sqlStatement, 76,
									rowId, oldRecord,
									newRecord, context.session,
									context.timeout, dialect));
					break;
				}
				default: {
					break;
				}
				}
			}
			return rowId;
		} finally {
			unlockRow(rowId, rowLock);
			table.unlockTable(locks);
			table.flush();
		}
	}

	@Override
	protected boolean containsRow(byte[] rowId) throws SQLException {
		checkOpen();
		if (super.containsRow(rowId)) {
			return true;
		}
		return false;
	}

	@Override
	protected int resolveCachedValue(int i, String expression,
			Object[] objects) throws SQLException {
		checkOpen();
		// Returns 0 while initRowCache has not yet created the map.
		if (indexNames == null) {
			return 0;
		}
		int slot = indexNames.get(expression);
		if (slot < 0) {
			// An expression with no named slot but found in some index key reports 1; otherwise,
			// when objects are given, an index is defined for it and the name is looked up again.
			if (definition.indexes != null && findIndexSlot(expression) >= 0) {
				return 1;
			}
			if (objects != null) {
				defineIndex(expression, objects);
				slot = indexNames.get(expression);
			}
		}
		if (slot < 0) {
			return 0;
		}
		// Slots inside the table's own index list report that entry's matchType; a slot past its
		// end, such as one added by defineIndex, reports 1.
		if (definition.indexes != null
				&& slot < definition.indexes.entries.length) {
			return definition.indexes.entries[slot].matchType;
		}
		return 1;
	}

	/**
	 * Returns indexNumber * 1000 + key position of the best index whose key
	 * contains the expression, or a negative value if none does.
	 */
	private int findIndexSlot(String expression) {
		// Integer.MIN_VALUE marks nothing found yet and is returned unchanged when no index key
		// contains the expression.
		int level = Integer.MIN_VALUE;
		int index = Integer.MIN_VALUE;
		int i = Integer.MIN_VALUE;
		for (int i1 = 0; i1 < definition.indexes.entries.length; i1++) {
			int k = definition.indexes.entries[i1].findColumn(expression);
			if (k >= 0) {
				int m = definition.indexes.entries[i1].columns.length;
				// A smaller key position wins, and on a tie the index with more columns wins.
				// Example: the expression at position 0 of two-column index 1 and of three-column
				// index 2 gives 2 * 1000 + 0 = 2000.
				if (i < 0 || k < i || k == i && m > level) {
					index = i1;
					i = k;
					level = m;
				}
			}
		}
		// The factor 1000 keeps index number and key position separable by / 1000 and % 1000 only
		// while key positions stay below 1000.
		return i < 0 ? i : index * 1000 + i;
	}

	protected void refreshIndexes(int tableId, ObjectList onUpdates,
			ObjectList onDeletes, int mode) throws SQLException {
		// onUpdates holds Comparison conditions and onDeletes the ForeignKeyRef for each, at
		// matching positions; conditions matched to an index of this table are removed from both
		// lists together into rawIndexTable and later applied as index groups.
		if (definition.indexes == null) {
			return;
		}
		// Keys are -idx-1 for a named index slot and index * 1000 + key position for a column of a
		// table index; each value is the removed {condition, ref} pair.
		IntHashtable rawIndexTable = new IntHashtable(onUpdates.size());
		for (int i = 0; i < onUpdates.size(); i++) {
			ForeignKeyRef ref = (ForeignKeyRef) onDeletes.get(i);
			if (ref.operandPaths == null) {
				continue;
			}
			// A negative table id for the ref's own path takes the first branch and one equal to
			// tableId the second; refs for other tables stay in the lists.
			int indexTableId = KeyUtils.tableIdOf(ref.tablePath);
			if (indexTableId < 0) {
				for (int j = 0; j < ref.operandPaths.length; j++) {
					if (ref.operandFlags[j] > 0
							&& KeyUtils.tableIdOf(ref.operandPaths[j]) == tableId
							&& indexNames.get(ref.operandNames[j]) < 0) {
						// Here only a column at key position 0 is claimed (loc % 1000 == 0);
						// Integer.MIN_VALUE leaves a nonzero remainder, so a miss also reaches the
						// else branch, which clears the operand flag.
						int loc = findIndexSlot(ref.operandNames[j]);
						if (loc % 1000 == 0) {
							// A location already claimed keeps its first condition, and this
							// operand's flag is cleared.
							if (rawIndexTable.get(loc) != null) {
								ref.operandFlags[j] = 0;
							} else {
								// When the matching operand is the second one, the comparison is
								// reversed and the ref's sides swapped so the indexed column comes
								// first.
								if (j == 1) {
									((Comparison) onUpdates.get(i)).reverse();
									ref.swapSides();
								}
								rawIndexTable.put(loc, new Object[] {
										onUpdates.remove(i),
										onDeletes.remove(i) });
								// Stepping i back keeps the loop on the element that moved into
								// position i after the removal.
								i--;
							}
						} else {
							ref.operandFlags[j] = 0;
						}
					}
				}
			} else if (indexTableId == tableId) {
				// Two operands whose paths end in the same element get operandPaths set to null,
				// which the check at the top of this loop skips on later calls.
				if (ref.operandPaths.length == 2
						&& ref.operandPaths[0][ref.operandPaths[0].length - 1] == ref.operandPaths[1][ref.operandPaths[1].length - 1]) {
					ref.operandPaths = null;
				} else {
					for (int j = 0; j < ref.operandPaths.length; j++) {
						if (ref.operandFlags[j] > 0
								&& KeyUtils.tableIdOf(ref.operandPaths[j]) == tableId) {
							int loc;
							// A named slot wins over a table index column unless its entry is a
							// DeletedMarker; in this branch any key position is accepted, not only
							// position 0.
							int idx = indexNames.get(ref.operandNames[j]);
							if (idx >= 0) {
								if (indexEntries[idx] instanceof DeletedMarker) {
									continue;
								}
								loc = -idx - 1;
							} else {
								loc = findIndexSlot(ref.operandNames[j]);
							}
							if (loc != Integer.MIN_VALUE) {
								if (rawIndexTable.get(loc) != null) {
									ref.operandFlags[j] = 0;
									break;
								}
								if (j == 1) {
									((Comparison) onUpdates.get(i)).reverse();
									ref.swapSides();
								}
								rawIndexTable.put(loc, new Object[] {
										onUpdates.remove(i),
										onDeletes.remove(i) });
								i--;
								break;
							}
						}
					}
				}
			}
		}
		if (rawIndexTable.size() == 0) {
			return;
		}
		ObjectList indexes = new ObjectList(rawIndexTable.size());
		for (int i = 0; i < definition.indexes.entries.length; i++) {
			Object[] indexDef = (Object[]) rawIndexTable.remove(-i - 1);
			// For each table index, a named-slot condition or a missing leading-column condition
			// sends all its column conditions back to the lists with operandFlags[0] cleared.
			if (indexDef != null
					|| rawIndexTable.get(i * 1000) == null) {
				for (int j = 0; j < definition.indexes.entries[i].columns.length; j++) {
					Object[] indexDef0 = (Object[]) rawIndexTable
							.remove(i * 1000 + j);
					if (indexDef0 != null) {
						ForeignKeyRef ref = (ForeignKeyRef) indexDef0[1];
						ref.operandFlags[0] = 0;
						onUpdates.add(indexDef0[0]);
						onDeletes.add(ref);
					}
				}
			}
			IndexGroup indexes0 = null;
			// A group is built from the named-slot condition at key position 0, or from every
			// column condition of the index when its leading column is covered.
			if (indexDef != null) {
				indexes0 = new IndexGroup(definition, i);
				indexes0.setCondition(0, indexDef[0],
						(ForeignKeyRef) indexDef[1]);
			} else if (rawIndexTable.get(i * 1000) != null) {
				indexes0 = new IndexGroup(definition, i);
				for (int k = 0; k < definition.indexes.entries[i].columns.length; k++) {
					Object[] indexDef0 = (Object[]) rawIndexTable
							.remove(i * 1000 + k);
					if (indexDef0 != null) {
						indexes0.setCondition(k, indexDef0[0],
								(ForeignKeyRef) indexDef0[1]);
					}
				}
			}
			if (indexes0 != null) {
				indexes.add(indexes0);
			}
		}
		// Any location still unconsumed, such as a named slot past the table's index entries, ends
		// the method before any group is applied.
		if (rawIndexTable.size() > 0) {
			return;
		}
		for (int i = 0; i < indexes.size(); i++) {
			IndexGroup indexes0 = (IndexGroup) indexes.get(i);
			IntList columnVector = new IntList(indexes0.used.length);
			IntList indexVector = new IntList(indexes0.used.length);
			// Collects the key positions the group uses and sorts them, then lines up operators
			// and values in key order. Example: conditions on key positions 1 and 0 give ids {0,
			// 1} with the operator and value for position 0 first.
			for (int i1 = 0; i1 < indexes0.used.length; i1++) {
				if (indexes0.used[i1]) {
					columnVector.add(i1);
					indexVector.add(indexes0.getKeyPosition(i1));
				}
			}
			int[] ids = indexVector.toArray();
			ArrayUtils.sort(ids);
			int[] columns0 = new int[ids.length];
			Object[] values0 = new Object[ids.length];
			for (int j = 0; j < ids.length; j++) {
				int idx = indexVector.indexOf(ids[j]);
				columns0[j] = indexes0.operators[columnVector.get(idx)];
				values0[j] = indexes0.values[columnVector.get(idx)];
			}
			// A single-column key needs the used positions to be exactly 0..n-1 within the key
			// length, and every operator equal and neither 40 nor 41; ids {0, 2} fail the first
			// test because the last id 2 is not 1.
			boolean isSingle = indexes0.index.keyLength >= ids.length
					&& ids[ids.length - 1] == ids.length - 1;
			if (isSingle) {
				for (int k = 1; k < columns0.length; k++) {
					if (columns0[0] != columns0[k]
							|| columns0[0] == 40
							|| columns0[0] == 41) {
						isSingle = false;
						break;
					}
				}
			}
			IndexKey keys;
			if (isSingle) {
				keys = new SingleColumnKey(columns0[0], ids, values0);
			} else {
				keys = new ColumnValueBuffer(columns0, ids, values0);
			}
			// The group is applied with 1 for a SingleColumnKey and 2 for a ColumnValueBuffer.
			indexes0.apply(isSingle ? 1 : 2, keys, tableId, onUpdates,
					onDeletes, mode);
		}
	}

	@Override
	public boolean setAccessMode(int mode) throws SQLException {
		try {
			// Nothing happens when the mode is unchanged; a change to a writable mode must first
			// get access level 3 from the handle, and accessMode is updated only after that
			// succeeds.
			if (this.accessMode != mode) {
				checkOpen();
				if (AccessModes.isWritable(mode)) {
					table.requireAccess(3);
				}
				this.accessMode = mode;
			}
			return true;
		} catch (SQLException cause) {
			// Every failure, including checkOpen on a closed table, is reported as an r to rw
			// upgrade failure with the cause chained.
			SQLException sqlException = SQLState.SQLException("Failed to upgrade the access mode of " + getTableName()
							+ " table from \"r\" to \"rw\"",
					393216);
			sqlException.setNextException(cause);
			throw sqlException;
		}
	}

	protected final static Object openTable(int mode, TableSource source,
			String tableName, int option, OperationContext context) throws SQLException {
		// Opened tables are pooled under a key of source, mode and name; acquire returning null is
		// reported as a timeout with code 721152.
		String key = buildTableKey(source, mode, tableName);
		Object opened = sharedLock.acquire(key, mode,
				new Object[] { source, tableName }, option, context);
		if (opened == null) {
			throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + context.timeout + " msecs to open a table of "
							+ source.getName() + ".", 721152);
		}
		return opened;
	}

	private byte[] readRecord(SqlStatement sqlStatement, byte[] rowId,
			boolean direct) throws SQLException {
		// Record numbers of 0 or below are never read from the file, so the stored record is null
		// for them.
		int recordNumber = getRecordNumber(rowId);
		byte[] record = null;
		if (recordNumber > 0) {
			record = RecordCodec.readRecord(recordNumber,
					getRecordOffset(rowId), definition.recordLayout,
					getDataFile());
		}
		// In deferred mode the statement's pending image for this row replaces the result, with
		// the stored record passed in.
		if (!direct) {
			record = ((LoggedRecord) sqlStatement)
					.getPendingImage(rowId, record);
		}
		return record;
	}

	protected void loadForeignKeys(ConnectionHandle connectionHandle)
			throws SQLException {
		// Runs once per definition and only with a live connection; the flag is set before any
		// query, so later calls return early even if this one throws.
		if (definition.foreignKeysLoaded || connectionHandle.getConnection() == null) {
			return;
		}
		definition.foreignKeysLoaded = true;
		definition.cascadeUpdateKeys = null;
		definition.cascadeDeleteKeys = null;
		ObjectHashtable rawTable;
		// Exported keys are read only when the table has a primary key; each result row describes
		// one child column referencing a column of this table.
		if (definition.indexes != null && definition.indexes.primaryKey != null) {
			Connection connection = (Connection) connectionHandle
					.getConnection();
			ResultSet resultSet = connection.getMetaData().getExportedKeys(
					connection.getCatalog(),
					connectionHandle.getSchemaName(), getTableName());
			rawTable = new ObjectHashtable(11, 0.75f, true);
			ObjectHashtable rawTable0 = new ObjectHashtable(11, 0.75f, true);
			ObjectHashtable rawTable1 = new ObjectHashtable(11, 0.75f, true);
			try {
			while (resultSet.next()) {
				int column = definition.findColumn(resultSet
						.getString("PKCOLUMN_NAME"), columnNameMode);
				String foreignTable = resultSet.getString("FKTABLE_NAME");
				// Unknown local columns and self references are skipped.
				if (column < 0 || getTableName().equalsIgnoreCase(foreignTable)) {
					continue;
				}
				ObjectHashtable rawTable2;
				// UPDATE_RULE cascade files the column under cascadeUpdateKeys, SET DEFAULT drops
				// the row entirely, and any other rule files it under exportedKeys; grouping by
				// FK_NAME turns a multi-column key into one list.
				switch (resultSet.getInt("UPDATE_RULE")) {
				case DatabaseMetaData.importedKeyCascade: {
					rawTable2 = rawTable0;
					break;
				}
				case DatabaseMetaData.importedKeySetDefault: {
					continue;
				}
				default: {
					rawTable2 = rawTable;
					break;
				}
				}
				ObjectList tmpVector = (ObjectList) rawTable2
						.get(resultSet.getString("FK_NAME"));
				if (tmpVector == null) {
					tmpVector = new ObjectList();
					rawTable2.put(resultSet.getString("FK_NAME"),
							tmpVector);
				}
				// Each entry is {index in definition.columns, child table name, child column
				// name}, the layout the check methods read.
				tmpVector.add((Object) new Object[] { new Integer(column), foreignTable,
						resultSet.getString("FKCOLUMN_NAME") });
				// A cascading DELETE_RULE also files the column under cascadeDeleteKeys,
				// independently of the update rule.
				if (resultSet.getInt("DELETE_RULE") == DatabaseMetaData.importedKeyCascade) {
					ObjectList deleteVector = (ObjectList) rawTable1
							.get(resultSet.getString("FK_NAME"));
					if (deleteVector == null) {
						deleteVector = new ObjectList();
						rawTable1.put(resultSet.getString("FK_NAME"),
								deleteVector);
					}
					deleteVector.add((Object) new Object[] { new Integer(column),
							foreignTable,
							resultSet.getString("FKCOLUMN_NAME") });
				}
			}
			} finally {
				resultSet.close();
			}
			// Only non-empty groups are stored; the cascade arrays were reset above, so without
			// matches they stay null.
			if (rawTable.size() > 0) {
				definition.exportedKeys = rawTable.toArray();
			}
			if (rawTable0.size() > 0) {
				definition.cascadeUpdateKeys = rawTable0.toArray();
			}
			if (rawTable1.size() > 0) {
				definition.cascadeDeleteKeys = rawTable1.toArray();
			}
		}
		Connection connection = (Connection) connectionHandle
				.getConnection();
		// Imported keys describe parent columns this table references, grouped by PK_NAME as
		// {local column index, parent table, parent column}; SET DEFAULT rules, unknown columns
		// and self references are skipped.
		ResultSet resultSet = connection.getMetaData().getImportedKeys(
				connection.getCatalog(),
				connectionHandle.getSchemaName(), getTableName());
		rawTable = new ObjectHashtable(11, 0.75f, true);
		try {
		while (resultSet.next()) {
			switch (resultSet.getInt("UPDATE_RULE")) {
			case DatabaseMetaData.importedKeySetDefault: {
				continue;
			}
			default: {
				int column = definition.findColumn(resultSet
						.getString("FKCOLUMN_NAME"), columnNameMode);
				String primaryTable = resultSet.getString("PKTABLE_NAME");
				if (column < 0 || getTableName().equalsIgnoreCase(primaryTable)) {
					continue;
				}
				ObjectList tmpVector = (ObjectList) rawTable
						.get(resultSet.getString("PK_NAME"));
				if (tmpVector == null) {
					tmpVector = new ObjectList();
					rawTable.put(resultSet.getString("PK_NAME"), tmpVector);
				}
				tmpVector.add((Object) new Object[] { new Integer(column), primaryTable,
						resultSet.getString("PKCOLUMN_NAME") });
				continue;
			}
			}
		}
		} finally {
			resultSet.close();
		}
		if (rawTable.size() > 0) {
			definition.importedKeys = rawTable.toArray();
		}
	}

	/**
	 * With cascade set, deletes the rows referencing the record; otherwise
	 * returns false when such rows exist.
	 */
	private boolean checkPrimaryKeyReferences(
			ConnectionHandle connectionHandle, byte[] record, boolean cascade)
			throws SQLException {
		// Returns true at once when the chosen key list is absent.
		if (cascade && definition.cascadeDeleteKeys == null
				|| !cascade && definition.exportedKeys == null) {
			return true;
		}
		Connection connection = (Connection) connectionHandle
				.getConnection();
		Object[] tmpVectors = cascade ? definition.cascadeDeleteKeys
				: definition.exportedKeys;
		for (int i = 0; i < tmpVectors.length; i++) {
			ObjectList tmpVector = (ObjectList) tmpVectors[i];
			Object[] keyValues = new Object[tmpVector.size()];
			String sql = null;
			// One statement per constraint, bound to the record's own key values. Example: a
			// two-column key to table child gives delete from the qualified child name where [a]=?
			// and [b]=?; with the first decoded value as parameter 1, or select 1 in place of
			// delete without cascade.
			for (int i0 = 0; i0 < tmpVector.size(); i0++) {
				Object[] keyColumn = (Object[]) tmpVector.get(i0);
				keyValues[i0] = RecordCodec.decodeField(((Number) keyColumn[0])
						.intValue(), record, 0, record.length, definition,
						getDataFile());
				if (i0 == 0) {
					String command = (cascade ? "delete " : "select 1 ");
					sql = command
							+ "from "
							+ TableHandle.qualifiedName(
									connectionHandle.getCatalogName(),
									connectionHandle.getSchemaName(),
									(String) keyColumn[1])
							+ " where ";
				} else {
					sql += " and ";
				}
				sql += "[" + keyColumn[2] + "]=?";
			}
			PreparedStatement preparedStatement = connection
					.prepareStatement(sql + ";");
			try {
				for (int i0 = 0; i0 < keyValues.length; i0++) {
					preparedStatement.setObject(i0 + 1, keyValues[i0]);
				}
				// Cascade runs the delete; otherwise the first referencing row found returns false
				// at once, and the finally blocks still close the result set and statement.
				if (cascade) {
					preparedStatement.executeUpdate();
				} else {
					ResultSet resultSet = null;
					try {
						resultSet = preparedStatement.executeQuery();
						if (resultSet.next()) {
							return false;
						}
					} finally {
						if (resultSet != null) {
							resultSet.close();
						}
					}
				}
			} finally {
				preparedStatement.close();
			}
		}
		return true;
	}

	/**
	 * With cascade set, updates the rows referencing the changed key columns;
	 * otherwise returns false when such rows exist.
	 */
	private boolean checkUniqueConstraint(
			ConnectionHandle connectionHandle, byte[] oldRecord, int[] columnIds,
			Object[] values, OperationContext context, boolean cascade)
			throws SQLException {
		// Returns true at once when the chosen key list is absent.
		if (cascade && definition.cascadeUpdateKeys == null
				|| !cascade && definition.exportedKeys == null) {
			return true;
		}
		Connection connection = (Connection) connectionHandle
				.getConnection();
		// skipReferentialChecks is forced on while the statements run and restored in finally,
		// including on an early false return.
		boolean skipChecks = context.skipReferentialChecks;
		context.skipReferentialChecks = true;
		try {
			Object[] tmpVectors = cascade ? definition.cascadeUpdateKeys
					: definition.exportedKeys;
			for (int i = 0; i < tmpVectors.length; i++) {
				ObjectList tmpVector = (ObjectList) tmpVectors[i];
				Object[] oldValues = new Object[columnIds.length];
				IntList indexMatcher = new IntList();
				String sql = null;
				String setClause = null;
				String whereClause = null;
				// Only key columns the update assigns are used; position indexes both columnIds
				// and values, and oldValues holds the stored value at the same position.
				for (int i0 = 0; i0 < tmpVector.size(); i0++) {
					Object[] keyColumn = (Object[]) tmpVector.get(i0);
					int column = ((Number) keyColumn[0]).intValue();
					int position = ArrayUtils.indexOf(columnIds, column);
					if (position < 0) {
						continue;
					}
					indexMatcher.add(position);
					oldValues[position] = RecordCodec.decodeField(column,
							oldRecord, 0, oldRecord.length, definition,
							getDataFile());
					if (indexMatcher.size() == 1) {
						sql = (cascade ? "update " : "select 1 from ")
								+ TableHandle.qualifiedName(
										connectionHandle.getCatalogName(),
										connectionHandle.getSchemaName(),
										(String) keyColumn[1]);
						setClause = " set ";
						whereClause = " where ";
					} else {
						setClause += ",";
						whereClause += " and ";
					}
					setClause += "[" + keyColumn[2] + "]=?";
					whereClause += "[" + keyColumn[2] + "]=?";
				}
				// A constraint with none of its columns assigned runs no statement. Example with
				// cascade and assigned columns a and b: update T set [a]=?,[b]=? where [a]=? and
				// [b]=?; takes the new values as parameters 1 and 2 and the old values as 3 and 4.
				if (indexMatcher.size() > 0) {
					PreparedStatement preparedStatement = connection
							.prepareStatement(sql
									+ (cascade ? setClause : "")
									+ whereClause + ";");
					try {
						for (int i0 = 0; i0 < indexMatcher.size(); i0++) {
							if (cascade) {
								preparedStatement.setObject(1 + i0,
										values[indexMatcher.get(i0)]);
								preparedStatement.setObject(
										1 + i0 + indexMatcher.size(),
										oldValues[indexMatcher.get(i0)]);
							} else {
								preparedStatement.setObject(1 + i0,
										oldValues[indexMatcher.get(i0)]);
							}
						}
						// Without cascade the select binds only the old values, and any hit
						// returns false.
						if (cascade) {
							preparedStatement.executeUpdate();
						} else {
							ResultSet resultSet = null;
							try {
								resultSet = preparedStatement
										.executeQuery();
								if (resultSet.next()) {
									return false;
								}
							} finally {
								if (resultSet != null) {
									resultSet.close();
								}
							}
						}
					} finally {
						preparedStatement.close();
					}
				}
			}
		} finally {
			context.skipReferentialChecks = skipChecks;
		}
		return true;
	}

	/**
	 * Returns false when a referenced parent row for the given foreign key
	 * values does not exist.
	 */
	private boolean checkForeignKeys(ConnectionHandle connectionHandle,
			int[] columnIds, Object[] values) throws SQLException {
		if (definition.importedKeys == null) {
			return true;
		}
		Connection connection = (Connection) connectionHandle
				.getConnection();
		for (int i = 0; i < definition.importedKeys.length; i++) {
			ObjectList tmpVector = (ObjectList) definition.importedKeys[i];
			IntList indexMatcher = new IntList();
			String sql = null;
			int nonNullCount = 0;
			// Only the constraint's columns present in columnIds are bound; nonNullCount counts
			// how many of their supplied values are not null.
			for (int i1 = 0; i1 < tmpVector.size(); i1++) {
				Object[] keyColumn = (Object[]) tmpVector.get(i1);
				int position = ArrayUtils.indexOf(columnIds,
						((Number) keyColumn[0]).intValue());
				if (position < 0) {
					continue;
				}
				indexMatcher.add(position);
				if (sql == null) {
					sql = "select 1 from "
							+ TableHandle.qualifiedName(
									connectionHandle.getCatalogName(),
									connectionHandle.getSchemaName(),
									(String) keyColumn[1])
							+ " where ";
				} else {
					sql += " and ";
				}
				sql += "[" + keyColumn[2] + "]=?";
				if (values[position] != null) {
					nonNullCount++;
				}
			}
			// A constraint with no supplied column, or with only null values, is not checked.
			if (sql == null || nonNullCount <= 0) {
				continue;
			}
			PreparedStatement preparedStatement = connection
					.prepareStatement(sql + ";");
			ResultSet resultSet = null;
			try {
				for (int i1 = 0; i1 < indexMatcher.size(); i1++) {
					preparedStatement.setObject(1 + i1,
							values[indexMatcher.get(i1)]);
				}
				resultSet = preparedStatement.executeQuery();
				// A parent row found moves on to the next constraint; none found returns false
				// after the finally block closes the result set and statement.
				if (resultSet.next()) {
					continue;
				} else {
					return false;
				}
			} finally {
				if (resultSet != null) {
					resultSet.close();
				}
				preparedStatement.close();
			}
		}
		return true;
	}
}
