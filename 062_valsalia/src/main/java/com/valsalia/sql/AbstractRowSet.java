package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.valsalia.concurrent.ObjectList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.DottedName;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectArrayList;

/**
 * Row set over a parent table. Opening one increments the parent's open count, and releaseResources
 * releases it.
 */
public abstract class AbstractRowSet extends AbstractRowSet2 {
	protected transient ResultColumn[] columnCache = null;

	protected TableBase parent;

	protected boolean supportsFetch() throws SQLException {
		return false;
	}

	/**
	 * The cache grows to i + 1 slots on demand, and each column is opened once. Failures return
	 * null instead of throwing.
	 */
	protected ResultColumn getColumn(int i) {
		try {
			if (i >= columnCache.length)
				columnCache = ((ResultColumn[]) ArrayUtil.resize((Object) columnCache, 0,
						columnCache.length, i + 1));
			if (columnCache[i] == null) {
				columnCache[i] = parent.openIndex(this, i);
			}
			return columnCache[i];
		} catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
			return null;
		} catch (SQLException sqlexception) {
			return null;
		}
	}

	protected ResultColumn findColumn(DottedName dottedname) throws SQLException {
		// Lookup order: the name as given, then the _rowid_ and _LockFlag_ pseudo-columns. After
		// that it retries with the name rewritten using the cursor name, and then using both table
		// and cursor name when the two differ.
		int i = parent.scanRange(this, dottedname);
		if (i < 0) {
			if (dottedname.matchesName("_rowid_"))
				return getRowIdColumn();
			if (dottedname.matchesName("_LockFlag_")) {
				// Asking for the lock flag marks the row source stale.
				getRowSource().stale = true;
				return new LockFlagColumn(this);
			}
			String string = parent.getCursor().getName();
			if (parent.tableName != null)
				i = parent.scanRange(this,
						dottedname.replaceParts(null, string));
			if (i < 0 && !KeyEquality.matches(string, parent.tableName, true))
				i = parent.scanRange(this, dottedname.replaceParts(
						parent.tableName, string));
		}
		if (i >= 0)
			return getColumn(i);
		return null;
	}

	protected AbstractRowSet(TableBase tablebase, String string) {
		super(tablebase.asText());
		parent = tablebase;
		setAlias(string);
		setCatalog(tablebase.getCatalog());
		setSchema(tablebase.getSchema());
		tablebase.incrementOpenCount();
	}

	protected abstract int readRow(int[] is, ResultSet resultset)
			throws SQLException;

	protected int execute(int i, String string, Object[] objects)
			throws SQLException {
		return parent.executeStatement(i, string, objects);
	}

	protected RowCursor openCursor(ColumnDef columndef, int i)
			throws SQLException {
		return (parent.openScan(getRowSource(), columndef, i)
				.getElementAt(columndef.resultType));
	}

	protected RowCursor openCursorFromValues(Object[] objects, int[] is, int i)
			throws SQLException {
		return parent.openScanWithKeys(getRowSource(), objects, is, i);
	}

	public int getRowCount() {
		try {
			return countRows(false);
		} catch (SQLException sqlexception) {
			// An error also gives 0, so 0 does not prove the table is empty.
			return 0;
		}
	}

	/** The columns of the row set, those of the table it reads. */
	protected int getColumnCount() throws SQLException {
		return parent.getCursor().getColumnCount();
	}

	public int countRows(boolean bool) throws SQLException {
		return parent.getLength(bool);
	}

	public int getState() throws SQLException {
		return parent.countRows();
	}

	protected void setMaxRows(int i) throws SQLException {
		parent.truncateTo(i);
	}

	protected void setResult(Object object) {
		if (parent != null)
			parent.notifyChange(object);
	}

	protected void releaseResources(int i) throws SQLException {
		synchronized (this) {
			if (parent != null) {
				try {
					parent.onInsert(getRowSource());
					parent.release(i);
				} finally {
					// parent is cleared even if release fails, so a second close leaves the parent
					// alone.
					parent = null;
				}
			}
			columnCache = null;
		}
	}

	protected ObjectList getStream(Object object, byte[] is)
			throws SQLException {
		return parent.findRow(object, is);
	}

	protected boolean setStream(Object object, byte[] is) throws SQLException {
		return parent.matchRow(object, is);
	}

	public boolean equals(Object object) {
		TableBase tablebase = parent;
		if (tablebase == null)
			return object == this;
		if (object instanceof AbstractRowSet)
			return tablebase.equals(((AbstractRowSet) object).parent);
		return tablebase.equals(object);
	}

	public int hashCode() {
		TableBase tablebase = parent;
		return tablebase != null ? tablebase.hashCode() : System.identityHashCode(this);
	}

	protected abstract ResultGrid getRowSource();

	/** Puts the row set before its first row, as its parent result set resets its buffer. */
	public void resetPosition() throws SQLException {
		((TableResultSet) parent).resetPosition((RowResultBuffer) getRowSource());
	}

	/** Moves count rows on from where the row set stands, as its parent result set moves its buffer. */
	public boolean skipRows(int count) throws SQLException {
		return ((TableResultSet) parent).moveCursor((RowResultBuffer) getRowSource(), count);
	}

	/**
	 * The 1-based table row the row set stands at, 0 before the first, as its parent result set
	 * keeps it in its buffer (ExcelResultSet takes its title rows off either form).
	 */
	public int getRowPosition(boolean absolute) throws SQLException {
		return ((TableResultSet) parent).getPosition((RowResultBuffer) getRowSource());
	}

	/** The 1-based record the row set stands on, 0 before the first. */
	public int getRecordCount() throws SQLException {
		return getRowPosition(true);
	}

	public byte[] getCurrentRowData() throws SQLException {
		return ByteCodec.encodeInt(getRecordCount());
	}

	public boolean matchesRow(byte[] rowid) throws SQLException {
		return seek(ByteCodec.decodeInt(rowid));
	}

	public boolean matchesRowValue(ColumnValue value) throws SQLException {
		return seek(value.getDataLength());
	}

	/** Moves to a 1-based record; one behind the current is reached from the start. */
	public boolean seek(int pos) throws SQLException {
		if (pos < getRecordCount())
			resetPosition();
		return skipRows(pos - getRecordCount());
	}

	/**
	 * A column's value on the row the row set stands on, as its parent result set keeps it
	 * converted in its buffer; null before the first row.
	 */
	public Object getValue(ResultColumn column, int flags, String charset) throws SQLException {
		return ((TableResultSet) parent).getCachedValue((RowResultBuffer) getRowSource(), column, flags, charset);
	}

	protected void applyOrdering(int i, ObjectArrayList objectarraylist,
			ObjectArrayList secondList, int count, boolean bool,
			boolean secondFlag) throws SQLException {
		parent.getCursor().applyIndexes(this, i, objectarraylist,
				secondList, count, bool, secondFlag);
	}
}
