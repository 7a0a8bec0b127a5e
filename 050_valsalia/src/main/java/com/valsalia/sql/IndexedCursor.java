package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.BinaryWriter;
import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.Operand;
import com.valsalia.expr.ValueWrapper;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.Callback;
import com.valsalia.global.Constants;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TypeUtil;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Keeps the temporary indexes of a data source up to date when its rows
 * change, and builds an index from the source the first time it is used.
 */
public class IndexedCursor extends CursorBase {
	/**
	 * The source is a LockingTable
	 */
	private static final int KIND_LOCKING_TABLE = 0;
	/**
	 * The source is a BinaryCursor
	 */
	private static final int KIND_BINARY_CURSOR = 1;
	/**
	 * The source is a TableBase
	 */
	private static final int KIND_TABLE_BASE = 2;
	/**
	 * The source is an IndexedQuery
	 */
	private static final int KIND_INDEXED_QUERY = 3;
	/**
	 * The source is a BlobWrapper
	 */
	private static final int KIND_BLOB_WRAPPER = 4;
	/**
	 * The source is a TableResultSet
	 */
	private static final int KIND_RESULT_SET = 5;
	/**
	 * The source is an ArrayWrapper
	 */
	private static final int KIND_ARRAY_WRAPPER = 6;
	/**
	 * The kind of the source
	 */
	private int kind;
	/**
	 * The source of the table.
	 */
	private Object source;

	/**
	 * The row number of the first inactive row
	 */
	private int startIndex;

	/**
	 * The handler to read data from the source
	 */
	protected ResultReader handler = null;

	/**
	 * The list of indexes for the source
	 */
	protected ObjectList handlers = new ObjectList();

	/**
	 * The status of the cursor
	 */
	protected boolean active = false;

	public static final int MODE_BATCH = 64;

	public static final int MODE_STREAM = 32;

	/**
	 * Create a new IndexedCursor instance
	 * 
	 * @param source
	 *            the data source
	 * @param startRecord
	 *            the row number of the first inactive row
	 * @throws SQLException
	 *             operation fails
	 */
	protected IndexedCursor(Object source, int startRecord) throws SQLException {
		this.source = source;
		// Indexing starts one row after startRecord; buildIndex reads from startIndex onward.
		startIndex = startRecord + 1;
		// The first matching type decides the kind; a source matching none of these is cast to
		// ArrayWrapper and fails with ClassCastException if it is not one.
		if (source instanceof LockingTable) {
			kind = KIND_LOCKING_TABLE;
			handler = new BinaryRowHandler((LockingTable) source);
		}
		else if (source instanceof BinaryCursor) {
			kind = KIND_BINARY_CURSOR;
			handler = new BinaryRowWriter((BinaryCursor) source);
		}
		else if (source instanceof TableBase) {
			kind = KIND_TABLE_BASE;
			handler = new ObjectRowHandler((TableBase) source);
		}
		else if (source instanceof IndexedQuery) {
			kind = KIND_INDEXED_QUERY;
			handler = new StatementRowHandler((IndexedQuery) source);
		}
		else if (source instanceof BlobWrapper) {
			kind = KIND_BLOB_WRAPPER;
			handler = new BinaryRowHandler(((BlobWrapper) source).getLockingTable());
		}
		else if (source instanceof TableResultSet) {
			kind = KIND_RESULT_SET;
			handler = new BinaryRowWriter(((TableResultSet) source).getBinaryCursor());
		}
		else {
			kind = KIND_ARRAY_WRAPPER;
			handler = new ObjectRowHandler(((ArrayWrapper) source).getTableBase());
		}
	}

	@Override
	public synchronized void close() {
		// Because handlers is set to null here, a second close does nothing.
		if (handlers != null) {
			deactivate();
			handlers = null;
			owner = null;
		}
	}

	/**
	 * release all the indexes for the source
	 */
	public synchronized void deactivate() {
		for (int i = 0; i < handlers.size(); i++) {
			((IndexAccessor) handlers.get(i)).release();
		}
		// Until the next search or lookup sets active again, row changes are neither written nor
		// indexed.
		active = false;
	}

	/**
	 * write the row to the source and add its key to all the indexes.
	 * 
	 * @param row
	 *            the row number of the active row
	 * @param newRow
	 *            the new row in the source
	 * @param queryNumber
	 *            the id of the current query
	 * @param charset
	 *            the charset name used for evaluating the data
	 * @throws SQLException
	 *             update fails
	 */
	public synchronized void updateRows(int row, Object[] newRow, int queryNumber, String charset)
			throws SQLException {
		// Nothing is maintained until an index has been searched or looked up, which sets active.
		if (active) {
			// The row is written first because the index expressions are bound to this cursor's
			// handler in createTemporaryIndex, so resolving them reads the row just written.
			writeRow(row, newRow);
			IndexAccessor header;
			for (int i = 0; i < handlers.size(); i++) {
				header = (IndexAccessor) handlers.get(i);
				header.addKey(ExpressionUtil.resolveValue(header.getExpression(), queryNumber, charset), row,
						charset);
			}
		}
	}

	/**
	 * write the bytes of a row to the source and add its key to all the
	 * indexes whose condition holds
	 * 
	 * @param row
	 *            the row number of the active row
	 * @param data
	 *            the data of the row
	 * @param offset
	 *            the start offset in the data
	 * @param length
	 *            the length
	 * @param queryNumber
	 *            the id of the current query which uses current row
	 * @param charset
	 *            the charset name used to convert the bytes to Java objects
	 * @throws SQLException
	 *             update fails
	 */
	public synchronized void updateBytes(int row, byte[] data, int offset, int length,
			int queryNumber, String charset) throws SQLException {
		if (active) {
			writeBlock(row, data, offset, length);
			IndexAccessor handler;
			for (int i = 0; i < handlers.size(); i++) {
				handler = (IndexAccessor) handlers.get(i);
				// An index with a condition receives only rows for which the condition is true;
				// every other accessor always receives the key.
				if (!(handler instanceof TempIndexSession) ||
						((TempIndexSession) handler).tempIndex.filterExpression == null ||
						ExpressionUtil.evaluateBoolean(
								((TempIndexSession) handler).tempIndex.filterExpression, queryNumber, charset)) {
					handler.addKey(ExpressionUtil.resolveValue(handler.getExpression(), queryNumber,
							charset), row, charset);
				}
			}
		}
	}

	/**
	 * write the bytes of a row to the source and remove its key from all the
	 * indexes whose condition holds
	 * 
	 * @param row
	 *            the row number of the row
	 * @param data
	 *            the data of the row
	 * @param offset
	 *            the start offset of the data
	 * @param length
	 *            the length
	 * @param queryNumber
	 *            the id of the current query which uses current row
	 * @param charset
	 *            the charset name used to convert the bytes to Java objects
	 * @throws SQLException
	 *             operation fails
	 */
	public synchronized void insertBytes(int row, byte[] data, int offset, int length,
			int queryNumber, String charset) throws SQLException {
		if (active) {
			// This writes the row and then removes its key from each qualifying index; it never
			// adds a key.
			writeBlock(row, data, offset, length);
			IndexAccessor handler;
			for (int i = 0; i < handlers.size(); i++) {
				handler = (IndexAccessor) handlers.get(i);
				if (!(handler instanceof TempIndexSession) ||
						((TempIndexSession) handler).tempIndex.filterExpression == null ||
						ExpressionUtil.evaluateBoolean(
								((TempIndexSession) handler).tempIndex.filterExpression, queryNumber, charset)) {
					handler.removeKey(ExpressionUtil.resolveValue(handler.getExpression(), queryNumber,
							charset), row, charset);
				}
			}
		}
	}

	/**
	 * write the row to the source and remove its key from all the indexes
	 * 
	 * @param recordNo
	 *            the row number of the row
	 * @param row
	 *            the data of the row
	 * @param queryNumber
	 *            the id of the current query
	 * @param charset
	 *            the charset name used for evaluating the data
	 * @throws SQLException
	 *             operation fails
	 */
	public synchronized void insertObjects(int recordNo, Object[] row, int queryNumber,
			String charset) throws SQLException {
		if (active) {
			// After the row is written, its key is removed from every index, not added.
			writeRow(recordNo, row);
			IndexAccessor header;
			for (int i = 0; i < handlers.size(); i++) {
				header = (IndexAccessor) handlers.get(i);
				header.removeKey(ExpressionUtil.resolveValue(header.getExpression(), queryNumber, charset),
						recordNo, charset);
			}
		}
	}

	/**
	 * replace the key of the old row with the key of the new row in all the
	 * indexes
	 * 
	 * @param row
	 *            the row number of the row
	 * @param oldRow
	 *            the data for current row
	 * @param newRow
	 *            the new data
	 * @param queryNumber
	 *            the id of the current query
	 * @param charset
	 *            the charset name used for evaluating the data
	 */
	public void updateObjects(int row, Object[] oldRow, Object[] newRow, int queryNumber,
			String charset) throws SQLException {
		// The work and its locking happen in applyObjects.
		applyObjects(handlers, row, oldRow, newRow, queryNumber, charset);
	}

	/**
	 * replace the key of the old row bytes with the key of the new row bytes
	 * in all the indexes
	 * 
	 * @param recordNo
	 *            the record number of the row
	 * @param oldData
	 *            the old data of the row
	 * @param oldOffset
	 *            the start offset of the old data
	 * @param oldLength
	 *            the length of the old data
	 * @param newData
	 *            the new data of the row
	 * @param newOffset
	 *            the start offset of the new data
	 * @param newLength
	 *            the length of the new data
	 * @param queryNumber
	 *            the id of the current query
	 * @param charset
	 *            the charset name used for evaluating the data
	 * @throws SQLException
	 *             update fails
	 */
	public void updateBytePair(int recordNo, byte[] oldData, int oldOffset, int oldLength,
			byte[] newData, int newOffset, int newLength, int queryNumber, String charset)
			throws SQLException {
		applyBytes(handlers, recordNo, oldData, oldOffset, oldLength, newData, newOffset,
				newLength, queryNumber, charset);
	}

	/**
	 * remove the key of the old row from the indexes and add the key of the
	 * new row
	 * 
	 * @param lists
	 *            the index list whose size bounds the loops
	 * @param recordNo
	 *            the record number for the row
	 * @param oldRow
	 *            the data for the current row
	 * @param newRow
	 *            the new data for current row
	 * @param queryNumber
	 *            the id of the current query
	 * @param charset
	 *            the charset name used for evaluating the data
	 * @throws SQLException
	 *             update failed
	 */
	public synchronized void applyObjects(ObjectList lists, int recordNo, Object[] oldRow,
			Object[] newRow, int queryNumber, String charset) throws SQLException {
		if (active) {
			IndexAccessor header;
			// The old row is written first so its keys resolve from the old values and are
			// removed; only then is the new row written and its keys added. Swapping the order
			// would remove the new key instead of the old one.
			writeRow(recordNo, oldRow);
			for (int i = 0; i < lists.size(); i++) {
				header = (IndexAccessor) handlers.get(i);
				header.removeKey(ExpressionUtil.resolveValue(header.getExpression(), queryNumber,
						charset), recordNo, charset);
			}
			writeRow(recordNo, newRow);
			for (int i = 0; i < lists.size(); i++) {
				header = (IndexAccessor) handlers.get(i);
				header.addKey(ExpressionUtil.resolveValue(header.getExpression(), queryNumber,
						charset), recordNo, charset);
			}
		}
	}

	/**
	 * remove the key of the old row bytes from the indexes whose condition
	 * holds and add the key of the new row bytes
	 * 
	 * @param lists
	 *            the index list whose size bounds the loops
	 * @param recordNo1
	 *            the record number of the row
	 * @param data1
	 *            the old data of the row
	 * @param offset1
	 *            the start offset of the old data
	 * @param length1
	 *            the length of the old data
	 * @param data2
	 *            the new data of the row
	 * @param offset2
	 *            the start offset of the new data
	 * @param length2
	 *            the length of the new data
	 * @param queryNumber
	 *            the id of the current query
	 * @param charset
	 *            the charset name used for evaluating the data
	 * @throws SQLException
	 *             update failed
	 */
	public synchronized void applyBytes(ObjectList lists, int recordNo1, byte[] data1,
			int offset1, int length1, byte[] data2, int offset2, int length2, int queryNumber,
			String charset) throws SQLException {
		if (active) {
			IndexAccessor handler;
			// The old bytes must be in place before removal and the new bytes before adding, for
			// the same reason as in applyObjects.
			writeBlock(recordNo1, data1, offset1, length1);
			for (int i = 0; i < lists.size(); i++) {
				handler = (IndexAccessor) handlers.get(i);
				if (!(handler instanceof TempIndexSession) ||
						((TempIndexSession) handler).tempIndex.filterExpression == null ||
						ExpressionUtil.evaluateBoolean(
								((TempIndexSession) handler).tempIndex.filterExpression, queryNumber, charset)) {
					handler.removeKey(ExpressionUtil.resolveValue(handler.getExpression(), queryNumber,
							charset), recordNo1, charset);
				}
			}
			writeBlock(recordNo1, data2, offset2, length2);
			for (int i = 0; i < lists.size(); i++) {
				handler = (IndexAccessor) handlers.get(i);
				if (!(handler instanceof TempIndexSession) ||
						((TempIndexSession) handler).tempIndex.filterExpression == null ||
						ExpressionUtil.evaluateBoolean(
								((TempIndexSession) handler).tempIndex.filterExpression, queryNumber, charset)) {
					handler.addKey(ExpressionUtil.resolveValue(handler.getExpression(), queryNumber,
							charset), recordNo1, charset);
				}
			}
		}
	}

	/**
	 * build the index on first use, then search it
	 * 
	 * @param accessor
	 *            the index accessor for the data
	 * @param callback
	 *            the callback passed to the search
	 * @param expression
	 *            the expression passed to the search
	 * @param queryNumber
	 *            the values passed to the search
	 * @param context
	 *            the context state used for evaluating the data
	 * @param charset
	 *            the charset name used to convert the bytes to Java objects
	 * @param reverse
	 *            passed on to {@link #buildIndex}
	 * @throws SQLException
	 *             read operation failed
	 */
	public synchronized void executeHandler(IndexAccessor accessor, Callback callback,
			Expression expression, Object[] queryNumber, ExecutionContext context, String charset,
			boolean reverse) throws SQLException {
		// built is set before the build, so a nested call does not build again; it is cleared
		// when the build throws, so a later call builds again.
		if (!accessor.built) {
			synchronized (accessor) {
				if (!accessor.built) {
					accessor.built = true;
					try {
						buildIndex(accessor, context, charset, reverse);
					}
					catch (SQLException e) {
						accessor.built = false;
						throw e;
					}
					catch (RuntimeException e) {
						accessor.built = false;
						throw e;
					}
				}
			}
		}
		// From now on, row changes keep the built indexes current.
		active = true;
		accessor.search(callback, expression, queryNumber, context.flags);
	}

	/**
	 * build the index on first use, then look up a key in it
	 * 
	 * @param accessor
	 *            the accessor used to access the data
	 * @param key
	 *            the key to look up
	 * @param context
	 *            the context state used to evaluate the data
	 * @param charset
	 *            the charset name used to convert the bytes to Java objects
	 * @return the result of the lookup
	 * @throws SQLException
	 *             read operation failed
	 */
	protected synchronized int readHandler(IndexAccessor accessor, Object key,
			ExecutionContext context, String charset) throws SQLException {
		if (!accessor.built) {
			synchronized (accessor) {
				if (!accessor.built) {
					accessor.built = true;
					try {
						buildIndex(accessor, context, charset, false);
					}
					catch (SQLException e) {
						accessor.built = false;
						throw e;
					}
					catch (RuntimeException e) {
						accessor.built = false;
						throw e;
					}
				}
			}
		}
		active = true;
		return accessor.findRecord(key, charset);
	}

	/**
	 * Write a block of data into the row handler
	 * 
	 * @param recordNo
	 *            the recordNo number for writing the data
	 * @param data
	 *            the bytes to be written
	 * @param offset
	 *            the start offset of the data in the array
	 * @param length
	 *            the number of bytes to be written
	 * @throws SQLException
	 *             write failed
	 */
	protected void writeBlock(int recordNo, byte[] data, int offset, int length)
			throws SQLException {
		// Writes to the shared row handler happen one at a time; object-based kinds are ignored
		// here and handled by writeRow.
		synchronized (handler) {
			switch (kind) {
			case KIND_LOCKING_TABLE:
			case KIND_BLOB_WRAPPER:
				((BinaryRowHandler) handler).putRow(recordNo, data, offset, length);
				break;
			case KIND_BINARY_CURSOR:
			case KIND_RESULT_SET:
				// With offset 0 the whole array is passed and length is not applied; otherwise the
				// range is copied out first.
				if (offset == 0) {
					((BinaryRowWriter) handler).putRow(recordNo, data);
				}
				else {
					((BinaryRowWriter) handler).putRow(recordNo, BinarySearch.copyRange(data, offset,
							length));
				}
			}
		}
	}

	/**
	 * write a row of data to the row handler
	 * 
	 * @param recordNo
	 *            the record number of the row
	 * @param row
	 *            the row to write
	 * @throws SQLException
	 *             operation failed
	 */
	protected void writeRow(int recordNo, Object[] row) throws SQLException {
		synchronized (handler) {
			// Byte-based kinds are ignored here and handled by writeBlock.
			switch (kind) {
			case KIND_TABLE_BASE:
			case KIND_ARRAY_WRAPPER:
				((ObjectRowHandler) handler).putRow(recordNo, row);
				break;
			case KIND_INDEXED_QUERY:
				((StatementRowHandler) handler).putRow(recordNo, row);
			}
		}
	}

	/**
	 * build the index from the rows of the source.
	 * 
	 * @param handler
	 *            the index to fill
	 * @param context
	 *            the state used to evaluate the data
	 * @param defaultCharset
	 *            the charset name used for evaluate the data
	 * @param reverse
	 *            <code>true</code> to fill a RowIndexFilter whose key value
	 *            length is 1 through insertMany
	 * @throws SQLException
	 *             operation failed
	 */
	protected void buildIndex(IndexAccessor handler, ExecutionContext context,
			String defaultCharset, boolean reverse) throws SQLException {
		Object resolvedObj;
		// Insert-many is used only for a RowIndexFilter whose expression has value length 1; in
		// every other case reverse becomes false.
		if (reverse) {
			reverse = handler instanceof RowIndexFilter &&
					ExpressionUtil.valueLength(handler.getExpression(), context.flags) == 1;
		}
		switch (kind) {
		case KIND_LOCKING_TABLE: {
			LockingTable indexTable = (LockingTable) source;
			OffsetCounter poolIndexes = new OffsetCounter(1, indexTable.getColumnCount(),
					indexTable.getRecordLength());
			int activeRow = indexTable.getRowCount(true, context.timeout);
			if (handler instanceof RowIndexFilter) {
				RowIndexFilter rhi = (RowIndexFilter) handler;
				// Record numbers run from startIndex up to the record count, inclusive.
				for (int recordNo = startIndex; recordNo <= activeRow; recordNo++) {
					// On the last known record the count is read again, so records appended during
					// the build are included. Example: with a count of 10, a new count of 12 read
					// at record 10 extends the loop to 12.
					if (recordNo + 1 > activeRow) {
						activeRow = indexTable.getRowCount(true, context.timeout);
					}
					// A record that cannot be read is skipped and gets no key.
					if (indexTable.scanRows(null, recordNo, 1, poolIndexes, 0) > 0) {
						// The row is written before resolving, since the expression reads from the
						// row handler.
						writeBlock(recordNo, poolIndexes.data, 0, poolIndexes.lengths[0]);
						resolvedObj = ExpressionUtil.resolveValue(handler.getExpression(),
								context.flags, defaultCharset);
						if (reverse) {
							rhi.insertMany(resolvedObj, recordNo, defaultCharset, activeRow);
						}
						else {
							handler.addKey(resolvedObj, recordNo, defaultCharset);
						}
					}
				}
				break;
			}
			// Every accessor that is not a RowIndexFilter is treated as a TempIndexSession.
			IndexFile tempIndex = ((TempIndexSession) handler).tempIndex;
			int[] indexArray = Constants.DEFAULT_OFFSETS;
			// Each sorted entry is the encoded key followed by a 4-byte record number. With
			// keyLength 8 an entry is 12 bytes and the record number sits at bytes 8 to 11.
			final int searcherLen = tempIndex.keyLength + 4;
			byte[] bytes = new byte[searcherLen];
			BinaryWriter searcher = new BinaryWriter(tempIndex.kind == 1 ? 96 : 93, searcherLen,
					tempIndex.keyLength, 4, indexArray, null, context);
			try {
				for (int recordNo = startIndex; recordNo <= activeRow; recordNo++) {
					if (recordNo + 1 > activeRow) {
						activeRow = indexTable.getRowCount(true, context.timeout);
					}
					if (indexTable.scanRows(null, recordNo, 1, poolIndexes, 0) > 0) {
						writeBlock(recordNo, poolIndexes.data, 0, poolIndexes.lengths[0]);
						byte[] keyBytes = tempIndex.encodeKey(ExpressionUtil.resolveValue(
								handler.getExpression(), context.flags, defaultCharset), defaultCharset);
						System.arraycopy(keyBytes, 0, bytes, 0, keyBytes.length);
						// the record number follows the key
						ArrayUtil.putInt(recordNo, bytes, keyBytes.length, 4);
						searcher.write(bytes, context.flags, defaultCharset);
					}
				}
				searcher.finish(context.flags, defaultCharset);
				// The temporary index is replaced and initialized only when at least one entry was
				// written; an empty source leaves it as it was.
				if (searcher.getCount() > 0) {
					// Cached pages are flushed before the cursor loads the sorted entries.
					tempIndex.flushCache();
					tempIndex.getCurrentCursor().insertRecord(searcher);
					((TempIndexSession) handler).initialize(defaultCharset);
				}
			}
			finally {
				// The writer is closed only after its entries have been loaded.
				searcher.close();
			}
			resolvedObj = null;
			break;
		}

		// Same procedure as the locking-table case, except that rows are read as objects and
		// written with writeRow.
		case KIND_TABLE_BASE: {
			TableBase tableHandler = (TableBase) source;
			OffsetRange tempBuffer = new OffsetRange(1, tableHandler.getColumnCount());
			int recordCount = tableHandler.getRowCount(true, context.timeout);
			if (handler instanceof RowIndexFilter) {
				RowIndexFilter rhi = (RowIndexFilter) handler;
				for (int recordNo = startIndex; recordNo <= recordCount; recordNo++) {
					if (recordNo + 1 > recordCount) {
						recordCount = tableHandler.getRowCount(true, context.timeout);
					}
					if (tableHandler.readRows(null, recordNo, 1, tempBuffer, 0) > 0) {
						writeRow(recordNo, tempBuffer.rows[0]);
						resolvedObj = ExpressionUtil.resolveValue(handler.getExpression(),
								context.flags, defaultCharset);
						if (reverse) {
							rhi.insertMany(resolvedObj, recordNo, defaultCharset, recordCount);
						}
						else {
							handler.addKey(resolvedObj, recordNo, defaultCharset);
						}
					}
				}
				break;
			}
			IndexFile tempIndex = ((TempIndexSession) handler).tempIndex;
			int[] offsets = Constants.DEFAULT_OFFSETS;
			final int keyStoreLen = tempIndex.keyLength + 4;
			byte[] keyStore = new byte[keyStoreLen];
			BinaryWriter tableSearcher = new BinaryWriter(tempIndex.kind == 1 ? 96 : 93,
					keyStoreLen, tempIndex.keyLength, 4, offsets, null, context);
			try {
				for (int recordNo = startIndex; recordNo <= recordCount; recordNo++) {
					if (recordNo + 1 > recordCount) {
						recordCount = tableHandler.getRowCount(true, context.timeout);
					}
					if (tableHandler.readRows(null, recordNo, 1, tempBuffer, 0) > 0) {
						writeRow(recordNo, tempBuffer.rows[0]);
						byte[] keyBytes = tempIndex.encodeKey(ExpressionUtil.resolveValue(
								handler.getExpression(), context.flags, defaultCharset), defaultCharset);
						System.arraycopy(keyBytes, 0, keyStore, 0, keyBytes.length);
						// the record number follows the key
						ArrayUtil.putInt(recordNo, keyStore, keyBytes.length, 4);
						tableSearcher.write(keyStore, context.flags, defaultCharset);
					}
				}
				tableSearcher.finish(context.flags, defaultCharset);
				if (tableSearcher.getCount() > 0) {
					tempIndex.flushCache();
					tempIndex.getCurrentCursor().insertRecord(tableSearcher);
					((TempIndexSession) handler).initialize(defaultCharset);
				}
			}
			finally {
				tableSearcher.close();
			}
			resolvedObj = null;
			break;
		}

		case KIND_INDEXED_QUERY: {
			IndexedQuery stmt = (IndexedQuery) source;
			ColumnDescriptor[] columns = new ColumnDescriptor[stmt.getColumnCount()];
			Object[] vals = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = stmt.getColumn(i);
			}
			// When the index expression is a plain column reference, its value is read straight
			// from the query and no row is written.
			ColumnDescriptor column = (handler.getExpression() instanceof ValueWrapper && ((ValueWrapper) handler
					.getExpression()).unwrap() instanceof ColumnDescriptor) ? (ColumnDescriptor) ((ValueWrapper) handler
					.getExpression()).unwrap()
					: null;
			int lastRow = stmt.getRowCount(true);
			// The query is rewound, so its first row is paired with record number startIndex.
			stmt.beforeFirst();
			if (handler instanceof RowIndexFilter) {
				RowIndexFilter rhi = (RowIndexFilter) handler;
				for (int recordNo = startIndex; recordNo <= lastRow; recordNo++) {
					if (recordNo + 1 > lastRow) {
						lastRow = stmt.getRowCount(true);
					}
					// The loop also ends when the query runs out of rows, even before lastRow.
					if (!stmt.skip(1)) {
						break;
					}
					if (column == null) {
						for (int i = 0; i < vals.length; i++) {
							vals[i] = stmt.getValue(columns[i], context.flags, defaultCharset);
						}
						writeRow(recordNo, vals);
						resolvedObj = ExpressionUtil.resolveValue(handler.getExpression(),
								context.flags, defaultCharset);
					}
					else {
						resolvedObj = stmt.getValue(column, context.flags, defaultCharset);
					}
					if (reverse) {
						rhi.insertMany(resolvedObj, recordNo, defaultCharset, lastRow);
					}
					else {
						handler.addKey(resolvedObj, recordNo, defaultCharset);
					}
				}
				break;
			}
			IndexFile tempIndex = ((TempIndexSession) handler).tempIndex;
			int[] indexArray = Constants.DEFAULT_OFFSETS;
			final int searcherLen = tempIndex.keyLength + 4;
			byte[] bytes = new byte[searcherLen];
			BinaryWriter searcher = new BinaryWriter(tempIndex.kind == 1 ? 96 : 93, searcherLen,
					tempIndex.keyLength, 4, indexArray, null, context);
			try {
				for (int recordNo = startIndex; recordNo <= lastRow; recordNo++) {
					if (recordNo + 1 > lastRow) {
						lastRow = stmt.getRowCount(true);
					}
					if (!stmt.skip(1)) {
						break;
					}
					if (column == null) {
						for (int i = 0; i < vals.length; i++) {
							vals[i] = stmt.getValue(columns[i], context.flags, defaultCharset);
						}
						writeRow(recordNo, vals);
						resolvedObj = ExpressionUtil.resolveValue(handler.getExpression(),
								context.flags, defaultCharset);
					}
					else {
						resolvedObj = stmt.getValue(column, context.flags, defaultCharset);
					}
					byte[] keyBytes = tempIndex.encodeKey(resolvedObj, defaultCharset);
					System.arraycopy(keyBytes, 0, bytes, 0, keyBytes.length);
					// the record number follows the key
					ArrayUtil.putInt(recordNo, bytes, keyBytes.length, 4);
					searcher.write(bytes, context.flags, defaultCharset);
				}
				searcher.finish(context.flags, defaultCharset);
				if (searcher.getCount() > 0) {
					tempIndex.flushCache();
					tempIndex.getCurrentCursor().insertRecord(searcher);
					((TempIndexSession) handler).initialize(defaultCharset);
				}
			}
			finally {
				searcher.close();
			}
			resolvedObj = null;
			break;
		}

		// These kinds fill the index themselves, and the source must be a BaseTable2.
		case KIND_BLOB_WRAPPER:
		case KIND_RESULT_SET:
		case KIND_ARRAY_WRAPPER:
			((BaseTable2) source).onIndexCreated(handler);
			break;
		default:
			break;
		}
	}

	/**
	 * Compute the length for the key
	 * 
	 * @param leftObj
	 *            the object with the data
	 * @param contextID
	 *            the id of the context used for computing the length
	 * @return the key length
	 * @throws SQLException
	 */
	protected static final int computeKeyLength(Object leftObj, int contextID)
			throws SQLException {
		int keyLength;
		// Fixed-size types take their length from the table; variable-size types take the length
		// of the actual value.
		keyLength = keyLengthForType(TypeUtil.typeCode(leftObj));
		return keyLength == 0 ? ExpressionUtil.valueLength(leftObj, contextID) : keyLength;
	}

	/**
	 * Get the key length for the specified data type
	 * 
	 * @param typeCode
	 *            the data type
	 * @return the key length in bytes, 0 for a variable length
	 * @throws SQLException
	 */
	private final static int keyLengthForType(final int typeCode) throws SQLException {
		// TINYINT and SMALLINT share the 4-byte INTEGER key length, and any type not listed
		// throws.
		switch (typeCode) {
		case Types.BIT:
			return 1;
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT:
			return 4;
		case Types.BIGINT:
		case 1112:
			return 8;
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.JAVA_OBJECT:
			return 0; // variable key length
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return 8;
		default:
			throw SQLState.SQLException("Failed to get key length for data type: " + typeCode +
					".", 139264);
		}
	}

	/**
	 * create temporary indexing for the data source
	 * 
	 * @param source
	 *            the data source
	 * @param charset
	 *            the key the index is registered under
	 * @param an
	 *            the operands for the index. The first object is the indexed
	 *            expression, the second one an {@link ExecutionContext}.
	 * @param contextId
	 *            the id of the context
	 */
	protected static void createTemporaryIndex(Object source, String charset, Object[] an,
			int contextId) throws SQLException {
		IndexAccessor handler = null;
		// an holds the indexed expression at position 0 and the ExecutionContext at position 1.
		Object tempObj = an[0];
		ExecutionContext context = (ExecutionContext) an[1];
		// A plain column reference is indexed only for the listed types and lengths; other
		// expressions go through the Operand branch.
		if (tempObj instanceof ValueWrapper && ((ValueWrapper) tempObj).unwrap() instanceof ColumnDescriptor) {
			ColumnDescriptor column = ((ColumnDescriptor) ((ValueWrapper) tempObj).unwrap());
			boolean createIndex = false;
			switch (column.getType()) {
			case Types.BIT:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.CHAR:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case 1112:
			case 1116:
				// Only columns with a length of at most 64 are indexed.
				if (column.getLength() <= 64) {
					createIndex = true;
				}
				break;
			case Types.LONGVARCHAR:
				// LONGVARCHAR qualifies only with a length from 5 to 32.
				if (column.getLength() > 4 && column.getLength() <= 32) {
					createIndex = true;
				}
				break;
			case Types.JAVA_OBJECT:
				// Object columns are indexed only when the source is a TableBase.
				createIndex = source instanceof TableBase;
				break;
			default:
				break;
			}
			if (createIndex) {
				// The source lock ensures each source gets one cursor, and a name is registered at
				// most once.
				synchronized (source) {
					if (source instanceof IndexedQuery) {
						if (((IndexedQuery) source).listener == null) {
							((IndexedQuery) source).listener = new IndexedCursor(source,
									contextId);
						}
					}
					else if (((TableBase) source).indexMaintainer == null) {
						((TableBase) source).indexMaintainer = new IndexedCursor(source, contextId);
					}
					// charset is the name the index is registered under. An existing registration
					// leaves handler null, and nothing further happens.
					if ((source instanceof IndexedQuery ? ((IndexedQuery) source).index
							: ((TableBase) source).fieldSlots).lookup(charset) < 0) {
						String columnName = column.getName();
						ValueWrapper columnRef = new ValueWrapper(columnName);
						int initCapacity = source instanceof ByteSource ? ((ByteSource) source).getRowCount(true)
								: ((TableBase) source).getRowCount(true, context.timeout);
						// Small indexes stay in memory. Example: 1000 rows of length 64 give
						// 64000, below 262144, so a RowIndexFilter is used; 5000 rows give 320000,
						// so a TempIndexSession is used.
						if ((initCapacity * column.getLength()) < 262144) {
							handler = new RowIndexFilter(columnRef);
						}
						else {
							String tableName = source instanceof ByteSource ? ((ByteSource) source).getTableName()
									: ((TableBase) source).getTableName();
							handler = new TempIndexSession(columnName, columnRef,
									TypeUtil.typeCode(tempObj), computeKeyLength(tempObj,
											context.flags), context, tableName);
						}
					}
				}
			}
		}
		else if (tempObj instanceof Operand) {
			Operand op = ((Operand) tempObj);
			int keyLength;
			try {
				keyLength = op.collate(context.flags);
				// Keys longer than 128, and operands whose length cannot be computed, get no index
				// and no error.
				if (keyLength > 128) {
					return;
				}
			}
			catch (SQLException e) {
				return;
			}
			synchronized (source) {
				if (source instanceof IndexedQuery) {
					if (((IndexedQuery) source).listener == null) {
						((IndexedQuery) source).listener = new IndexedCursor(source, contextId);
					}
				}
				else if (((TableBase) source).indexMaintainer == null) {
					((TableBase) source).indexMaintainer = new IndexedCursor(source, contextId);
				}
				if ((source instanceof IndexedQuery ? ((IndexedQuery) source).index
						: ((TableBase) source).fieldSlots).lookup(charset) < 0) {
					String indexKey = op.toString();
					String tableName = source instanceof ByteSource ? ((ByteSource) source).getTableName()
							: ((TableBase) source).getTableName();
					Object column = SelectParser.parseColumn(1, indexKey, context.flags, tableName);
					int initCapacity = source instanceof ByteSource ? ((ByteSource) source).getRowCount(true)
							: ((TableBase) source).getRowCount(true, context.timeout);
					// Example: keyLength 64 with 8192 rows reaches 524288 and gets a
					// TempIndexSession. Keyed at 128, 4096 rows also reach 524288 but stay in
					// memory, because fewer than 16384 rows.
					if ((initCapacity * keyLength) >= 524288 &&
							(keyLength != 128 || initCapacity >= 16384)) {
						handler = new TempIndexSession(indexKey, column, TypeUtil.typeCode(tempObj),
								computeKeyLength(tempObj, context.flags), context, tableName);
					}
					else {
						handler = new RowIndexFilter(column);
					}
				}
			}
		}
		// handler is null when no index was chosen or the name was already registered.
		if (handler != null) {
			try {
				if (source instanceof IndexedQuery) {
					// The index expression is bound to the cursor's row handler so it resolves
					// against rows written by writeRow and writeBlock.
					ExpressionBinder2.bindDefaultValues(((IndexedQuery) source).listener.handler, source,
							"temporary index", ((IndexedQuery) source).listener, handler,
							handler.getExpression(), null);
				}
				else {
					ExpressionBinder2.bindDefaultValues(((TableBase) source).indexMaintainer.handler, source,
							"temporary index", ((TableBase) source).indexMaintainer, handler,
							handler.getExpression(), null);
				}
			}
			catch (SQLException e) {
				// On a binding failure the accessor is released and never registered.
				handler.release();
				return;
			}
			// The cursor's handlers list gets the accessor for row maintenance. The source gets a
			// new accessor array with the accessor appended, and the name maps to the accessor's
			// slot in that array.
			ObjectList lists = new ObjectList(5);
			if (source instanceof IndexedQuery) {
				synchronized (((IndexedQuery) source).index) {
					if (((IndexedQuery) source).index.lookup(charset) >= 0) {
						handler.release();
						return;
					}
					((IndexedQuery) source).listener.handlers.add(handler);
					if (((IndexedQuery) source).handlers != null) {
						lists.addAll(((IndexedQuery) source).handlers, 0);
					}
					((IndexedQuery) source).index.put(charset, lists.size());
					lists.add(handler);
					((IndexedQuery) source).handlers = lists.toArray();
				}
			}
			else {
				synchronized (((TableBase) source).fieldSlots) {
					if (((TableBase) source).fieldSlots.lookup(charset) >= 0) {
						handler.release();
						return;
					}
					((TableBase) source).indexMaintainer.handlers.add(handler);
					if (((TableBase) source).indexes != null) {
						lists.addAll(((TableBase) source).indexes, 0);
					}
					((TableBase) source).fieldSlots.put(charset, lists.size());
					lists.add(handler);
					((TableBase) source).indexes = lists.toArray();
				}
			}
		}
	}
}
