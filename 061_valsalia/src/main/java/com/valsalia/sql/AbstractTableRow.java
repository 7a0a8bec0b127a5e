/*
 * Base for a row view over an AbstractTableHandle that forwards counting, lookups, cursor opening
 * and release to that handle, while keeping a lazily filled per-index column cache. The
 * constructor takes a reference on the handle with incRef, and close gives it back with release,
 * so each row should be closed once to balance it. Subclasses supply the cursor and the read,
 * write and positioning steps. Column lookups by name resolve to an index first and then go
 * through the cache.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractTableRow extends RowSetBase {
	
	/**
	 * Grows on demand to cover the highest index asked for. Slots stay null until first fetched,
	 * and close sets the whole array to null.
	 */
	protected transient ColumnDef[] columnCache = new ColumnDef[0];
	protected AbstractTableHandle table;

	/**
	 * Returns the column at index, fetching it from the handle only on first use. Example: with an
	 * empty cache, index 3 grows the cache to length 4 and fills slot 3. A negative index or a
	 * failed fetch yields null instead of an exception.
	 */
	protected ColumnDef columnAt(int index) {
		try {
			if (index >= this.columnCache.length) {
				this.columnCache = (ColumnDef[]) ArrayUtil.resize(this.columnCache, 0,
						this.columnCache.length, index + 1);
			}

			if (this.columnCache[index] == null) {
				this.columnCache[index] = this.table.getRow(this, index);
			}

			return this.columnCache[index];
		} catch (ArrayIndexOutOfBoundsException ex) {
		} catch (SQLException ex) {
		}
		return null;
	}

	protected ColumnDef columnByName(String name) throws SQLException {
		int index = this.table.findColumn(this, name);

		// The pseudo columns and qualified retries are tried only when the plain name misses, so a
		// real column with one of these names takes priority.
		if (index < 0) {
			if (name.equalsIgnoreCase("_rowid_")) {
				return newCursorInfo();
			}
			if (name.equalsIgnoreCase("_LockFlag_")) {
				// Requesting _LockFlag_ makes the cursor read rows without waiting for their locks.
				getCursor().skipLockCheck = true;
				return new LockFlagColumn(this);
			}

			// Retries use names built from the handle's table name. The alias-qualified form is
			// tried only if the name is still missing and the alias differs from the table name.
			String oldName = this.table.getHandle().getTableName();
			if (this.table.alias != null) {
				index = this.table.findColumn(this,ObjectArrayUtil.concatName(ObjectArrayUtil.qualifyName(name, null), oldName));

			}

			if ((index < 0)
					&& (!ObjectArrayUtil.equal(oldName, this.table.alias))) {
				index = this.table.findColumn(this, ObjectArrayUtil.concatName(ObjectArrayUtil.qualifyName(name,
						this.table.alias), oldName));
			}
		}

		if (index >= 0) {
			return columnAt(index);
		}

		return null;
	}

	protected AbstractTableRow(AbstractTableHandle table, String name) {
		super(table.getAlias());
		this.table = table;
		setTableName(name);
		setDefaults(table.getDefaultValues());
		setFlags(table.getFlags());
		table.incRef();
	}

	protected abstract int readColumns(int[] columns, ResultSet precounts)
			throws SQLException;

	protected int lookupRow(int lock, String charset, Object[] keys)
			throws SQLException {
		return this.table.execute(lock, charset, keys);
	}

	protected IndexedCursor columnFor(ColumnRef col, int get)
			throws SQLException {
		return this.table.openCursor(getCursor(), col, get, false).toIndexedCursor(
				col.ascending);
	}

	protected IndexedCursor columnFromValues(Object[] values, int[] seps,
			int beyond) throws SQLException {
		return this.table.openWithParams(getCursor(), values, seps, beyond);
	}

	/**
	 * Swallows any SQLException from rowCount and reports 0 instead.
	 */
	public int size() {
		try {
			return rowCount(false);
		} catch (SQLException ex) {
		}
		return 0;
	}

	public int rowCount(boolean real) throws SQLException {
		return this.table.fetchCount(real);
	}

	protected int tableSize() throws SQLException {
		return this.table.getCountValue();
	}

	protected void setLimit(int limit) throws SQLException {
		this.table.flush(limit);
	}

	protected void setOwner(Object owner) {
		if (this.table != null)
			this.table.notifyHandle(owner);
	}

	/**
	 * Because of the synchronization and the null check, a second close finds table already null
	 * and releases nothing. The finally block leaves the row detached even if dispatch or release
	 * throws, and later setOwner calls become no-ops.
	 */
	protected void close(int lock) throws SQLException {
		synchronized (this) {
			if (this.table != null)
				try {
					this.table.dispatch(getCursor());
					this.table.release(lock);
				} finally {
					this.table = null;
				}
			this.columnCache = null;
		}
	}

	protected abstract boolean writeRow(Object prototype, byte[] oldValue)
			throws SQLException;

	protected abstract boolean updateRow(Object prototype, byte[] newValue)
			throws SQLException;

	protected abstract BaseRowStore getCursor();

	/** Moves before the row's first record, as its cursor resets. */
	public abstract void reset() throws SQLException;

	/** Moves after the row's last record. */
	public abstract void moveToEnd() throws SQLException;

	public void moveBeforeFirst() throws SQLException {
		reset();
	}

	public void moveAfterLast() throws SQLException {
		moveToEnd();
	}

	/**
	 * Rows are equal when their handles are equal; any other object is compared against this row's
	 * handle directly.
	 */
	public boolean equals(Object o) {
		if ((o instanceof AbstractTableRow)) {
			return this.table.equals(((AbstractTableRow) o).table);
		}
		return this.table.equals(o);
	}
}
