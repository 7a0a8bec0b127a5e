/*
 * Maintains temporary indexes over a table or result source. createIndex decides whether a column
 * reference or function call can be indexed, picks an in-memory or disk-backed TempIndex by
 * estimated size, and registers it with the source's IndexUpdater. An index is built lazily the
 * first time attachIndex or findRow uses it. The build reads rows from startRow onward and feeds
 * keys either straight into a memory index or through an external sort into a disk index's tree.
 * Once active, the update, insert and replace methods write the changed row through the source's
 * handler and then add or remove that row's key in each registered index.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionHandle;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.e.ExternalSorter;
import com.valsalia.e.FunctionCall;
import com.valsalia.e.IdentifierExpr;
import com.valsalia.e.OperatorExpr;
import com.valsalia.e.ValueConverter;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ScanDescriptor;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;

/**
 * Within this class, instances are created by createIndex, at most one per source, and stored in
 * the source's indexUpdater field; all index entries of that source share this updater and its
 * handler.
 */
public class IndexUpdater extends IndexOwner {
	/**
	 * Kind 0 is a BinaryTable, and the following constants follow the constructor's branch order
	 * up to 6 for an ObjectTableSource.
	 */
	private static final int SOURCE_KIND_0 = 0;

	private static final int SOURCE_KIND_1 = 1;

	private static final int SOURCE_KIND_2 = 2;

	private static final int SOURCE_KIND_3 = 3;

	private static final int SOURCE_KIND_4 = 4;

	private static final int SOURCE_KIND_5 = 5;
	private static final int SOURCE_KIND_6 = 6;

	/**
	 * Set once in the constructor. writeBytes handles kinds 0, 1, 4 and 5, writeValues handles
	 * kinds 2, 3 and 6, and buildIndex switches on it to pick a build path.
	 */
	private int sourceKind;
	private Object source;
	/**
	 * One past the row passed to the constructor; every build loop starts here, so a constructor
	 * row of 0 makes building begin at row 1.
	 */
	private int startRow;
	/**
	 * Writer matched to the source; writeBytes and writeValues lock on it, and createIndex passes
	 * it to JoinOrderOptimizer.bindAndRecord.
	 */
	protected RowCursor2 handler = null;

	/**
	 * Every registered TempIndex of the source, in registration order; close sets it to null.
	 */
	protected ObjectList entries = new ObjectList();
	/**
	 * False until attachIndex or findRow first runs; while false, the update, insert and replace
	 * methods return without writing anything.
	 */
	protected boolean active = false;
	/**
	 * createIndex tests column lengths against the same values as literals: 64 for most types and
	 * 32 as the upper bound for type -1.
	 */
	public static final int SMALL_KEY_LIMIT = 64;
	public static final int INT_KEY_LIMIT = 32;

	/**
	 * Picks a writer for the source type and records the kind; derived sources of kinds 4 to 6 are
	 * unwrapped to the table or row set they expose. A source matching none of the first six types
	 * is cast to ObjectTableSource, so any other type throws ClassCastException.
	 */
	protected IndexUpdater(Object source, int row) throws SQLException {
		this.source = source;
		this.startRow = (row + 1);
		if ((source instanceof BinaryTable)) {
			this.sourceKind = 0;
			this.handler = new BinaryRowWriter((BinaryTable) source);
		} else if ((source instanceof BinaryRowSet)) {
			this.sourceKind = 1;
			this.handler = new RowSetWriter((BinaryRowSet) source);
		} else if ((source instanceof ObjectTable)) {
			this.sourceKind = 2;
			this.handler = new ObjectRowWriter((ObjectTable) source);
		} else if ((source instanceof ResultTable)) {
			this.sourceKind = 3;
			this.handler = new ResultRowWriter((ResultTable) source);
		} else if ((source instanceof BinaryTableSource)) {
			this.sourceKind = 4;
			this.handler = new BinaryRowWriter(((BinaryTableSource) source).getBinaryTable());
		} else if ((source instanceof BinaryRowSetSource)) {
			this.sourceKind = 5;
			this.handler = new RowSetWriter(((BinaryRowSetSource) source).getRowSet());
		} else {
			this.sourceKind = 6;
			this.handler = new ObjectRowWriter(((ObjectTableSource) source).getObjectTable());
		}
	}

	@Override
	public synchronized void close() {
		if (this.entries != null) {
			deactivate();
			this.entries = null;
			resource = null;
		}
	}

	/**
	 * Releases each entry but leaves it in the list; clearing active makes later row writes skip
	 * index upkeep until attachIndex or findRow sets it again.
	 */
	public synchronized void deactivate() {
		for (int i = 0; i < this.entries.size(); i++) {
			TempIndex entry = ((TempIndex) this.entries.get(i));
			entry.release();
		}
		this.active = false;
	}

	/**
	 * For value-row sources: writes the row through the handler, then evaluates each entry's
	 * expression with skipPrefix and adds the resulting key for row to every index, with no
	 * condition check.
	 */
	public synchronized void updateValues(int row, Object[] values,
			int skipPrefix, String tempFileName) throws SQLException {
		if (!this.active)
			return;
		writeValues(row, values);
		for (int i = 0; i < this.entries.size(); i++) {
			TempIndex e = (TempIndex) this.entries.get(i);
			Object indexKey = ValueConverter.evaluate(e.getExpression(), skipPrefix, tempFileName);
			e.addKey(indexKey, row, tempFileName);
		}
	}

	/**
	 * Byte-row counterpart of updateValues. A DiskTempIndex whose index has a condition receives
	 * the key only when that condition holds, while every other entry always does.
	 */
	public synchronized void updateBytes(int row, byte[] value, int length,
			int capacity, int skipPrefix, String tempFileName)
			throws SQLException {
		if (!this.active)
			return;
		writeBytes(row, value, length, capacity);
		for (int i = 0; i < this.entries.size(); i++) {
			TempIndex e = (TempIndex) this.entries.get(i);
			if ((!(e instanceof DiskTempIndex))
					|| (((DiskTempIndex) e).index.condition == null)
					|| (ValueConverter.isSatisfied(((DiskTempIndex) e).index.condition, skipPrefix,
							tempFileName))) {
				Object indexKey = ValueConverter.evaluate(e.getExpression(), skipPrefix, tempFileName);
				e.addKey(indexKey, row, tempFileName);
			}
		}
	}

	/**
	 * Same condition filtering as updateBytes, but the evaluated key for row is removed from each
	 * index rather than added.
	 */
	public synchronized void insertBytes(int row, byte[] value, int length,
			int capacity, int skipPrefix, String tempFileName)
			throws SQLException {
		if (!this.active)
			return;
		writeBytes(row, value, length, capacity);
		for (int i = 0; i < this.entries.size(); i++) {
			TempIndex ie = (TempIndex) this.entries.get(i);
			if ((!(ie instanceof DiskTempIndex))
					|| (((DiskTempIndex) ie).index.condition == null)
					|| (ValueConverter.isSatisfied(((DiskTempIndex) ie).index.condition, skipPrefix,
							tempFileName))) {
				Object indexKey = ValueConverter.evaluate(ie.getExpression(), skipPrefix, tempFileName);
				ie.removeKey(indexKey, row, tempFileName);
			}
		}
	}

	/**
	 * Writes the values, then removes each entry's evaluated key for row; unlike insertBytes there
	 * is no condition filter.
	 */
	public synchronized void insertValues(int row, Object[] values,
			int skipPrefix, String tempFileName) throws SQLException {
		if (!this.active)
			return;
		writeValues(row, values);
		for (int i = 0; i < this.entries.size(); i++) {
			TempIndex e = (TempIndex) this.entries.get(i);
			Object indexKey = ValueConverter.evaluate(e.getExpression(), skipPrefix, tempFileName);
			e.removeKey(indexKey, row, tempFileName);
		}
	}

	/**
	 * Unsynchronized entry point; the lock is taken by replaceValuesIn, which it calls with this
	 * updater's own entries.
	 */
	public void replaceValues(int row, Object[] values, Object[] replacement,
			int skipPrefix, String tempFileName) throws SQLException {
		replaceValuesIn(this.entries, row, values, replacement, skipPrefix, tempFileName);
	}

	public void replaceBytes(int row, byte[] value, int length, int capacity,
			byte[] replacement, int replIdx, int replLen, int skipPrefix,
			String tempFileName) throws SQLException {
		replaceBytesIn(this.entries, row, value, length, capacity, replacement,
				replIdx, replLen, skipPrefix, tempFileName);
	}

	/**
	 * Runs in two passes: the old values are written and their keys removed, then the replacement
	 * is written and its keys added, so each evaluation comes right after the write of the row it
	 * belongs to.
	 */
	public synchronized void replaceValuesIn(ObjectList entries, int row,
			Object[] values, Object[] replacement, int skipPrefix,
			String tempFileName) throws SQLException {
		if (!this.active)
			return;
		writeValues(row, values);
		for (int i = 0; i < entries.size(); i++) {
			TempIndex e = (TempIndex) this.entries.get(i);
			Object indexKey = ValueConverter.evaluate(e.getExpression(), skipPrefix, tempFileName);
			e.removeKey(indexKey, row, tempFileName);
		}
		writeValues(row, replacement);
		for (int i = 0; i < entries.size(); i++) {
			TempIndex e = (TempIndex) this.entries.get(i);
			Object indexKey = ValueConverter.evaluate(e.getExpression(), skipPrefix, tempFileName);
			e.addKey(indexKey, row, tempFileName);
		}
	}

	/**
	 * Byte-row form of replaceValuesIn with the DiskTempIndex condition applied in both passes, so
	 * an old row that fails the condition has nothing removed and a replacement that fails it gets
	 * no key.
	 */
	public synchronized void replaceBytesIn(ObjectList entries, int row,
			byte[] value, int length, int capacity, byte[] replacement,
			int replIdx, int replLen, int skipPrefix, String tempFileName)
			throws SQLException {
		if (!this.active)
			return;
		writeBytes(row, value, length, capacity);
		for (int i = 0; i < entries.size(); i++) {
			TempIndex e = (TempIndex) this.entries.get(i);
			if ((!(e instanceof DiskTempIndex))
					|| (((DiskTempIndex) e).index.condition == null)
					|| (ValueConverter.isSatisfied(((DiskTempIndex) e).index.condition, skipPrefix,
							tempFileName))) {
				Object indexKey = ValueConverter.evaluate(e.getExpression(), skipPrefix, tempFileName);
				e.removeKey(indexKey, row, tempFileName);
			}
		}
		// replIdx and replLen take the places of length and capacity in writeBytes.
		writeBytes(row, replacement, replIdx, replLen);
		for (int i = 0; i < entries.size(); i++) {
			TempIndex e = (TempIndex) this.entries.get(i);
			if ((!(e instanceof DiskTempIndex))
					|| (((DiskTempIndex) e).index.condition == null)
					|| (ValueConverter.isSatisfied(((DiskTempIndex) e).index.condition, skipPrefix,
							tempFileName))) {
				Object indexKey = ValueConverter.evaluate(e.getExpression(), skipPrefix, tempFileName);
				e.addKey(indexKey, row, tempFileName);
			}
		}
	}

	public synchronized void attachIndex(TempIndex entry, ScanDescriptor descriptor,
			OperatorExpr filter, Object[] outerRow, ConnectionInfo ci,
			String tempFileName, boolean openTableMode) throws SQLException {
		// The index is built lazily on first use; the repeated check under the entry's lock stops
		// a second thread from building it again. built is set first, so a nested call does not
		// build again, and cleared when the build fails, so a later call builds again.
		if (!entry.built)
			synchronized (entry) {
				if (!entry.built) {
					entry.built = true;
					try {
						buildIndex(entry, ci, tempFileName, openTableMode);
					} catch (SQLException | RuntimeException ex) {
						entry.built = false;
						throw ex;
					}
				}
			}
		// Set even when the index was already built, so row writes from now on keep it current;
		// bind then attaches the scan descriptor, filter and outer row to the entry.
		this.active = true;
		entry.bind(descriptor, filter, outerRow, ci.mode);
	}

	/**
	 * Same lazy, lock-checked build as attachIndex, always without open-table mode, then looks ref
	 * up in the built index.
	 */
	protected synchronized int findRow(TempIndex e, Object ref, ConnectionInfo ci,
			String tempFileName) throws SQLException {
		if (!e.built)
			synchronized (e) {
				if (!e.built) {
					e.built = true;
					try {
						buildIndex(e, ci, tempFileName, false);
					} catch (SQLException | RuntimeException ex) {
						e.built = false;
						throw ex;
					}
				}
			}
		this.active = true;
		return e.find(ref, tempFileName);
	}

	/**
	 * Writes only byte-row sources: for kinds 2, 3 and 6 the switch has no branch, so calls for
	 * those kinds have no effect.
	 */
	protected void writeBytes(int row, byte[] value, int length, int capacity)
			throws SQLException {
		synchronized (this.handler) {
			switch (this.sourceKind) {
			case 0:
			case 4:
				((BinaryRowWriter) this.handler).write(row, value, length, capacity);
				break;
			case 1:
			case 5:
				// A length of 0 passes the whole array; otherwise the range of value bounded by
				// length and capacity is copied out and written.
				if (length == 0)
					((RowSetWriter) this.handler).write(row, value);
				else {
					byte[] b = ArrayUtil.copyOfRange(value, length, capacity);
					((RowSetWriter) this.handler).write(row, b);
				}
				break;
			}
		}
	}

	/**
	 * Counterpart for value-row sources; kinds 0, 1, 4 and 5 match no branch and nothing is
	 * written.
	 */
	protected void writeValues(int row, Object[] values) throws SQLException {
		synchronized (this.handler) {
			switch (this.sourceKind) {
			case 3:
				((ResultRowWriter) this.handler).write(row, values);
				break;
			case 2:
			case 6:
				((ObjectRowWriter) this.handler).write(row, values);
				break;
			}
		}
	}

	protected void buildIndex(TempIndex entry, ConnectionInfo ci,
			String tempFileName, boolean openTableMode) throws SQLException {
		// Open-table mode survives only for a MemoryTempIndex whose expression has length 1 under
		// ci.mode; in that mode keys go through appendKey with the current last row, otherwise
		// through addKey.
		if (openTableMode) {
			openTableMode = ((entry instanceof MemoryTempIndex))
					&& (ValueConverter.getLength(entry.getExpression(), ci.mode) == 1);
		}
		Object indexKey = null;
		switch (this.sourceKind) {
		case 0: {
			BinaryTable tm = (BinaryTable) this.source;
			// A one-row buffer, reused for every row read.
			BinaryRowBuffer block = new BinaryRowBuffer(1, tm.getFieldCount(), tm.getRecordSize());
			// The last row number is read once here and refreshed whenever the loop reaches it.
			// With 10 rows known, reaching i = 10 rereads the count, and if it is now 12 the loop
			// goes on to 12, so rows added during the build are indexed.
			int nLastRow = tm.getRowCount(true, ci.session);
			if ((entry instanceof MemoryTempIndex)) {
				MemoryTempIndex m = (MemoryTempIndex) entry;
				for (int i = this.startRow; i <= nLastRow; i++) {
					if (i + 1 > nLastRow)
						nLastRow = tm.getRowCount(true, ci.session);
					// Rows for which readRows returns nothing are skipped; each row read is
					// written through the handler before its key is evaluated.
					if (tm.readRows(null, i, 1, block, 0) > 0) {
						writeBytes(i, block.data, 0, block.lengths[0]);
						indexKey = ValueConverter.evaluate(entry.getExpression(), ci.mode, tempFileName);
						if (openTableMode)
							m.appendKey(indexKey, i, tempFileName, nLastRow);
						else
							entry.addKey(indexKey, i, tempFileName);
					}
				}
			} else {
				IndexFile index = ((DiskTempIndex) entry).index;
				int[] flags = Constants.DEFAULT_KEY_ORDER;
				// each sort record is the encoded key followed by the 4-byte row number
				int keyLength = index.keyLength + 4;
				byte[] key = new byte[keyLength];
				// The sorter's record type depends on whether index.keyType is 1; the key fills
				// the first index.keyLength bytes of each record and the row number the last 4.
				ExternalSorter stream = new ExternalSorter(
						index.keyType == 1 ? 98 : 95, keyLength, index.keyLength, 4,
						flags, null, new ConnectionHandle(""), ci);
				try {
				for (int i = this.startRow; i <= nLastRow; i++) {
					if (i + 1 > nLastRow)
						nLastRow = tm.getRowCount(true, ci.session);
					if (tm.readRows(null, i, 1, block, 0) > 0) {
						writeBytes(i, block.data, 0, block.lengths[0]);
						Object value = ValueConverter.evaluate(entry.getExpression(), ci.mode,
								tempFileName);

						byte[] bytes = index.encodeKey(value, tempFileName);
						// The same key buffer is reused for every row, with the row number stored
						// right after the encoded bytes.
						System.arraycopy(bytes, 0, key, 0, bytes.length);
						ByteUtil.putInt(i, key, bytes.length, 4);
						stream.add(key, ci.mode, tempFileName);
					}
				}
				// After sorting, the tree is loaded in one pass only if at least one row was
				// added, so an empty source leaves the index file untouched. The finally block
				// closes the sorter even when reading or loading throws.
				stream.sort(ci.mode, tempFileName);
				if (stream.size() > 0) {
					index.flushCache();
					index.getTree().load(stream);
					((DiskTempIndex) entry).initIndex(tempFileName);
				}
				} finally {
					stream.close();
					stream = null;
				}
			}
			break;
		}

		// Same two paths as kind 0, but rows arrive as object arrays and are written with
		// writeValues.
		case 2: {
			ObjectTable tm = (ObjectTable) this.source;
			ObjectRowBuffer block = new ObjectRowBuffer(1, tm.getFieldCount());
			int nLastRow = tm.getRowCount(true, ci.session);
			if ((entry instanceof MemoryTempIndex)) {
				MemoryTempIndex m = (MemoryTempIndex) entry;
				for (int i = this.startRow; i <= nLastRow; i++) {
					if (i + 1 > nLastRow)
						nLastRow = tm.getRowCount(true, ci.session);
					if (tm.readRows(null, i, 1, block, 0) > 0) {
						writeValues(i, block.rows[0]);
						indexKey = ValueConverter.evaluate(entry.getExpression(), ci.mode, tempFileName);
						if (openTableMode)
							m.appendKey(indexKey, i, tempFileName, nLastRow);
						else
							entry.addKey(indexKey, i, tempFileName);
					}
				}
			} else {
				IndexFile index = ((DiskTempIndex) entry).index;
				int[] flags = Constants.DEFAULT_KEY_ORDER;
				int keyLength = index.keyLength + 4;
				byte[] key = new byte[keyLength];
				ExternalSorter stream = new ExternalSorter(
						index.keyType == 1 ? 98 : 95, keyLength, index.keyLength, 4,
						flags, null, new ConnectionHandle(""), ci);
				try {
				for (int i = this.startRow; i <= nLastRow; i++) {
					if (i + 1 > nLastRow)
						nLastRow = tm.getRowCount(true, ci.session);
					if (tm.readRows(null, i, 1, block, 0) > 0) {
						writeValues(i, block.rows[0]);
						Object value = ValueConverter.evaluate(entry.getExpression(), ci.mode, tempFileName);

						byte[] bytes = index.encodeKey(value, tempFileName);
						System.arraycopy(bytes, 0, key, 0, bytes.length);
						ByteUtil.putInt(i, key, bytes.length, 4);
						stream.add(key, ci.mode, tempFileName);
					}
				}
				stream.sort(ci.mode, tempFileName);
				if (stream.size() > 0) {
					index.flushCache();
					index.getTree().load(stream);
					((DiskTempIndex) entry).initIndex(tempFileName);
				}
				} finally {
					stream.close();
					stream = null;
				}
			}
			break;
		}
		// A result table is read through its own cursor: beforeFirst rewinds it and next(1)
		// advances one row at a time, ending the loop early when no row remains, while i still
		// counts from startRow.
		case 3: {
			ResultTable rt = (ResultTable) this.source;
			ColumnDescriptor[] columns = new ColumnDescriptor[rt.getColumnCount()];
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				columns[i] = rt.getColumn(i);
			// a plain column reference is read directly instead of evaluating the expression
			ColumnDescriptor column = null;
			if ((entry.getExpression() instanceof IdentifierExpr)
					&& (((IdentifierExpr) entry.getExpression()).getDescriptor() instanceof ColumnDescriptor))
				column = (ColumnDescriptor) ((IdentifierExpr) entry.getExpression()).getDescriptor();
			int nLastRow = rt.getRowCount(true);
			rt.beforeFirst();
			if ((entry instanceof MemoryTempIndex)) {
				MemoryTempIndex m = (MemoryTempIndex) entry;
				for (int i = this.startRow; i <= nLastRow; i++) {
					if (i + 1 > nLastRow)
						nLastRow = rt.getRowCount(true);
					if (!rt.next(1))
						break;
					// Without a direct column, every column of the current row is read into values
					// and written before the expression is evaluated; with one, the value is read
					// straight from the table and nothing is written.
					if (column == null) {
						for (int j = 0; j < values.length; j++)
							values[j] = rt.getValue(columns[j], ci.mode, tempFileName);
						writeValues(i, values);
						indexKey = ValueConverter.evaluate(entry.getExpression(), ci.mode, tempFileName);
					} else {
						indexKey = rt.getValue(column, ci.mode, tempFileName);
					}
					if (openTableMode)
						m.appendKey(indexKey, i, tempFileName, nLastRow);
					else
						entry.addKey(indexKey, i, tempFileName);
				}
			} else {
				IndexFile index = ((DiskTempIndex) entry).index;
				int[] flags = Constants.DEFAULT_KEY_ORDER;
				int keyLength = index.keyLength + 4;
				byte[] key = new byte[keyLength];
				ExternalSorter stream = new ExternalSorter(
						index.keyType == 1 ? 98 : 95, keyLength, index.keyLength, 4,
						flags, null, new ConnectionHandle(""), ci);
				try {
				for (int i = this.startRow; i <= nLastRow; i++) {
					if (i + 1 > nLastRow)
						nLastRow = rt.getRowCount(true);
					if (!rt.next(1))
						break;
					if (column == null) {
						for (int j = 0; j < values.length; j++)
							values[j] = rt.getValue(columns[j], ci.mode, tempFileName);
						writeValues(i, values);
						indexKey = ValueConverter.evaluate(entry.getExpression(), ci.mode, tempFileName);
					} else {
						indexKey = rt.getValue(column, ci.mode, tempFileName);
					}
					// The disk path encodes and records keys the same way as for kinds 0 and 2.
					byte[] bytes = index.encodeKey(indexKey, tempFileName);
					System.arraycopy(bytes, 0, key, 0, bytes.length);
					ByteUtil.putInt(i, key, bytes.length, 4);
					stream.add(key, ci.mode, tempFileName);
				}
				stream.sort(ci.mode, tempFileName);
				if (stream.size() > 0) {
					index.flushCache();
					index.getTree().load(stream);
					((DiskTempIndex) entry).initIndex(tempFileName);
				}
				} finally {
					stream.close();
					stream = null;
				}
			}
			break;
		}
		// Derived sources build the index themselves; startRow and openTableMode play no part for
		// them.
		case 4:
			((DerivedBinaryTable) this.source).buildIndex(entry);
			break;
		case 5:
			((DerivedRowSet) this.source).buildIndex(entry);
			break;
		case 6:
			((DerivedObjectTable) this.source).buildIndex(entry);
		}
	}

	/**
	 * Returns the fixed key length for the value's type code, and only when that is 0 falls back
	 * to ValueConverter.getLength with width. For example, code 4 yields 4 without calling
	 * getLength, while code 12 is sized by getLength.
	 */
	protected static final int columnLength(Object value, int width)
			throws SQLException {
		int nRet = keyLengthForType(SqlTypes.typeOf(value));
		if (nRet == 0) {
			nRet = ValueConverter.getLength(value, width);
		}
		return nRet;
	}

	/**
	 * Fixed byte length per type code. -7 gives 1; -6, 4 and 5 give 4; the listed numeric and time
	 * codes plus -5 and 1112 give 8. The seven codes returning 0 are sized from the value, and any
	 * other code throws an SQLException with vendor code 139264.
	 */
	private static final int keyLengthForType(int dataType) throws SQLException {
		switch (dataType) {
		case -7:
			return 1;
		case -6:
		case 4:
		case 5:
			return 4;
		case -4:
		case -3:
		case -2:
		case -1:
		case 1:
		case 12:
		case 2000:
			return 0;
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 91:
		case 92:
		case 93:
			return 8;
		case -5:
		case 1112:
			return 8;
		}
		throw SQLState.SQLException(
				"Failed to get key length for data type: " + dataType + ".",
				139264);
	}

	/**
	 * param must hold the expression at 0 and a ConnectionInfo at 1. Only a plain column reference
	 * or a FunctionCall can be indexed; any other expression returns with nothing created.
	 */
	protected static void createIndex(Object source, String entryName,
			Object[] param, int startRow) throws SQLException {
		Object expression = param[0];
		ConnectionInfo ci = (ConnectionInfo) param[1];
		TempIndex entry = null;
		if (((expression instanceof IdentifierExpr))
				&& ((((IdentifierExpr) expression).getDescriptor() instanceof ColumnDescriptor))) {
			ColumnDescriptor r = (ColumnDescriptor) ((IdentifierExpr) expression).getDescriptor();
			// Type -1 qualifies only for lengths 5 to 32, the other listed codes need a length of
			// at most 64, and 2000 qualifies only on an ObjectTable source; an unlisted code is
			// not indexed.
			boolean canIndex = false;
			switch (r.getType()) {
			case -1:
				if ((r.getLength() > 4) && (r.getLength() <= 32))
					canIndex = true;
				break;
			case -7:
			case -6:
			case -5:
			case -3:
			case -2:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 12:
			case 16:
			case 91:
			case 92:
			case 93:
			case 1116:
			case 1112:
				if (r.getLength() <= 64)
					canIndex = true;
				break;
			case 2000:
				canIndex = (source instanceof ObjectTable);
				break;
			}

			if (canIndex) {
				// Under the source's lock the updater is created once per source, and an entry is
				// made only if entryName is not yet registered, so a repeated call for the same
				// name creates nothing.
				synchronized (source) {
					if ((source instanceof ResultTable)) {
						if (((ResultTable) source).indexUpdater == null)
							((ResultTable) source).indexUpdater = new IndexUpdater(
									source, startRow);
					} else if (((TableBase) source).indexUpdater == null)
						((TableBase) source).indexUpdater = new IndexUpdater(source,
								startRow);
					if (((source instanceof ResultTable) ? ((ResultTable) source).tempIndexNames
							: ((TableBase) source).tempIndexNames).indexOf(entryName) < 0) {
						String columnName = r.getName();

						IdentifierExpr ie = new IdentifierExpr(columnName);
						// With the size test below, 1,000 rows of length 64 give 64,000 and stay
						// in memory, while 5,000 rows give 320,000 and go to disk.
						int rowCount = (source instanceof QueryNode) ? ((QueryNode) source)
								.getRowCount(true) : ((TableBase) source).getRowCount(true, ci.session);
						// small indexes are kept in memory, larger ones go to a disk file
						if (rowCount * r.getLength() < 262144)
							entry = new MemoryTempIndex(ie);
						else {
							String tempFileName = (source instanceof QueryNode) ? ci.tempPath
									: ((TableBase) source).tempPath;
							// A disk index is named after the column and sized by columnLength of
							// the expression, with its file under the table's temp path or, for a
							// query node, the connection's.
							entry = new DiskTempIndex(columnName, ie,
									SqlTypes.typeOf(expression), columnLength(
											expression, ci.mode), ci, tempFileName);
						}
					}
				}

			}

		} else if ((expression instanceof FunctionCall)) {
			FunctionCall f = (FunctionCall) expression;
			int len;
			// Function keys longer than 128 bytes, or whose length cannot be determined, are not
			// indexed at all.
			try {
				len = f.getMaxLength(ci.mode);
				if (len > 128) {
					return;
				}
			} catch (SQLException e) {
				return;
			}
			synchronized (source) {

				if ((source instanceof ResultTable)) {
					if (((ResultTable) source).indexUpdater == null)
						((ResultTable) source).indexUpdater = new IndexUpdater(
								source, startRow);
				} else if (((TableBase) source).indexUpdater == null) {
					((TableBase) source).indexUpdater = new IndexUpdater(source,
							startRow);
				}
				if (((source instanceof ResultTable) ? ((ResultTable) source).tempIndexNames
						: ((TableBase) source).tempIndexNames).indexOf(entryName) < 0) {
					String exprText = f.toString();
					String tempFileName = (source instanceof QueryNode) ? ci.tempPath
							: ((TableBase) source).tempPath;
					// The call is turned back into text and parsed again, and the index keeps the
					// parsed result rather than f.
					Object fe = ExpressionParser.parseExpression(1,
							exprText, ci.mode, tempFileName);
					int nRow = (source instanceof QueryNode) ? ((QueryNode) source)
							.getRowCount(true) : ((TableBase) source).getRowCount(true, ci.session);
					// Twice the column-case limit, with an extra allowance for 128-byte keys. For
					// example, 5,000 rows of length 100 give 500,000 and stay in memory. At length
					// 128, 10,000 rows exceed the product limit but pass the second test, while
					// 20,000 rows go to disk.
					if ((nRow * len < 524288)
							|| ((len == 128) && (nRow < 16384)))
						entry = new MemoryTempIndex(fe);
					else
						entry = new DiskTempIndex(exprText, fe,
								SqlTypes.typeOf(expression), columnLength(
										expression, ci.mode), ci, tempFileName);
				}
			}
		}
		// If binding the entry through JoinOrderOptimizer fails, the entry is released, never
		// registered, and the exception is swallowed.
		if (entry != null) {
			try {
				if ((source instanceof ResultTable))
					JoinOrderOptimizer.bindAndRecord(((ResultTable) source).indexUpdater.handler,
							source, "temporary index", ((ResultTable) source).indexUpdater,
							entry, entry.getExpression(), null);
				else
					JoinOrderOptimizer.bindAndRecord(((TableBase) source).indexUpdater.handler,
							source, "temporary index", ((TableBase) source).indexUpdater,
							entry, entry.getExpression(), null);
			} catch (SQLException se) {
				entry.release();
				return;
			}
			// Registration builds a new array: existing temp indexes are copied, entryName is
			// mapped to the new entry's position, and the entry is appended. With two indexes
			// already present, the name maps to 2 and the new array has three elements.
			ObjectList arr = new ObjectList(5);
			if ((source instanceof ResultTable)) {
				((ResultTable) source).indexUpdater.entries.add(entry);
				synchronized (((ResultTable) source).tempIndexNames) {
					if (((ResultTable) source).tempIndexes != null) {
						arr.addAll(((ResultTable) source).tempIndexes, 0);
					}
					((ResultTable) source).tempIndexNames.put(entryName, arr
							.size());
					arr.add(entry);
					((ResultTable) source).tempIndexes = arr.toArray();
				}

			} else {
				((TableBase) source).indexUpdater.entries.add(entry);
				synchronized (((TableBase) source).tempIndexNames) {
					if (((TableBase) source).tempIndexes != null) {
						arr.addAll(((TableBase) source).tempIndexes, 0);
					}
					((TableBase) source).tempIndexNames.put(entryName, arr.size());
					arr.add(entry);
					((TableBase) source).tempIndexes = arr.toArray();
				}
			}
		}

	}

}
