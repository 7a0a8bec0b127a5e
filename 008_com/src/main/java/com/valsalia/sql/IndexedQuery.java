package com.valsalia.sql;

import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.io.ConnectionSettings;
import java.sql.SQLException;

/**
 * Table view that overlays the pending changes of an attached
 * {@link LockManager} on scans and reads.
 *
 * @see ChangeTrackingTable
 * @see LockManager
 */
public class IndexedQuery extends ChangeTrackingTable implements RowVisitorTarget {

	/** The attached lock manager, or null if none. */
	private LockManager indexFilter;

	/**
	 * Constructs the view.
	 *
	 * @param source      the query filter
	 * @param sourceName  the source name
	 * @param metadata    the table name
	 * @param mode        open mode
	 * @param settings    connection settings
	 */
	public IndexedQuery(LockManager source, String sourceName,
			QualifiedName metadata, int mode, ConnectionSettings settings) {
		super(source, sourceName, metadata, mode, settings);
	}

	@Override
	public void setTable(AbstractTable table) {
		super.setTable(table);
		// Each time a table is set, this view is registered on it as an open cursor.
		table.addOpenCursor(this);
	}

	@Override
	public void setLockManager(LockManager manager) {
		indexFilter = manager;
	}

	/**
	 * Returns the row count. When a lock manager is attached, its
	 * count is returned instead.
	 *
	 * @param exclusive passed to the inherited count
	 * @return the row count
	 */
	@Override
	protected long getBaseRowCount(boolean exclusive) throws SQLException {
		if (indexFilter == null)
			return super.getBaseRowCount(exclusive);
		return indexFilter.getLockId();
	}

	@Override
	protected boolean hasNoChanges() {
		// The view has no changes only when the base has none and the lock manager is absent or
		// idle.
		return super.hasNoChanges() && (indexFilter == null || indexFilter.isIdle());
	}

	/**
	 * Applies pending changes to a scan result. Locked and pending rows are
	 * dropped, and pending rows that satisfy the condition are added.
	 */
	@Override
	protected ResultRows applyPendingChanges(ResultRows rows, ColumnSet columns, FilterCondition condition, String context) throws SQLException {
		if ((indexFilter != null) && (!indexFilter.isIdle())) {
			ObjectArrayList kept = new ObjectArrayList((int)rows.getRowCount());

			boolean unchanged = true;
			MutableInt position = new MutableInt();
			for (rows.seek(position);rows.advance(position);) {
				Object key = rows.read(position);

				// Locked keys and keys with a pending row are dropped from the base result.
				// Pending rows come back below only if they match the condition.
				if (indexFilter.isLocked(key)) {
					unchanged = false;
				} else if (indexFilter.pendingByKey.lookup(key) != null) {
					unchanged = false;
				} else {
					kept.append(key);
				}
			}

			// Pending rows whose row the table reports removed are skipped. Each remaining row is
			// loaded into columns before matches runs, so the condition reads the pending values
			// and columns is overwritten.
			for (int i = 0; i < indexFilter.pendingTasks.size(); i++) {
				FieldValue pending = (FieldValue) indexFilter.pendingTasks.get(i);
				if (!getTable().isNullValue(pending.data)) {
					columns.setFieldValue(columns.getCurrentRow(), pending);
					if (AbstractTable.checkCondition(condition, getSettings(), context)) {
						unchanged = false;
						kept.append(pending.key);
					}
				}
			}

			// A FilteredResult is built only when something was dropped or added. Otherwise the
			// original rows go on unchanged.
			if (!unchanged) {
				rows = new FilteredResult(rows.alias, kept, rows.source);
			}
		}

		return super.applyPendingChanges(rows, columns, condition, context);
	}

	/**
	 * Replaces entries that have pending rows and removes locked entries
	 * before the inherited fill.
	 */
	@Override
	protected void fillFromBackward(ColumnSet columns) throws SQLException {
		if (indexFilter != null && !indexFilter.isIdle()) {
			boolean[] hidden = null;
			for (int i = 0; i < columns.getRowCount(); i++) {
				// The pending row is substituted before the lock check, so a locked key is hidden
				// even when it had a pending row.
				FieldValue pending = (FieldValue) indexFilter.pendingByKey.lookup(columns.getValue(i));
				if (pending != null)
					columns.setFieldValue(i, pending);
				if (indexFilter.isLocked(columns.getValue(i))) {
					if (hidden == null)
						hidden = new boolean[columns.getRowCount()];
					hidden[i] = true;
				}
			}
			// Unhidden entries are compacted in place, keeping their order. With 4 entries and
			// entry 1 hidden, entries 0, 2 and 3 move to 0, 1 and 2, and the count becomes 3.
			if (hidden != null) {
				int out = 0;
				for (int in = 0; in < columns.getRowCount(); in++) {
					if (hidden[in])
						continue;
					if (out != in)
						columns.setFieldValue(out, columns.rowAt(in));
					out++;
				}
				columns.setRowCount(out);
			}
		}
		super.fillFromBackward(columns);
	}

	/**
	 * Substitutes the pending value when the requested row has one, then
	 * reads through the inherited path.
	 */
	@Override
	public Object readValue(byte[] key, Object value) throws SQLException {
		if (indexFilter != null && !indexFilter.isIdle()) {
			FieldValue pending = (FieldValue) indexFilter.pendingByKey.lookup(key);
			if (pending != null) {
				// The decoded pending row replaces the caller's value before the inherited read.
				value = BufferedResultSet.wrapValue(value, pending.data);
			}
		}
		return super.readValue(key, value);
	}

	@Override
	public void reset() {
		super.reset();
		if (indexFilter != null) {
			// The waiter is released and the manager detached, then the view is registered as an
			// open cursor again. A failure of that registration is ignored.
			indexFilter.releaseWaiter(this);
			indexFilter = null;
			try{getTable().addOpenCursor(this);}catch(SQLException e){}
		}
	}

	@Override
	public void close() {
		super.close();
		if (indexFilter != null) {
			// The same release and re-registration as in reset; a registration failure is ignored
			// here too.
			indexFilter.releaseWaiter(this);
			indexFilter = null;
			try{getTable().addOpenCursor(this);}catch(SQLException e){}
		}
	}
}
