package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.valsalia.concurrent.StorageConfig;

/**
 * Table view that folds an overlay pool of pending changes into reads. Every read path below
 * consults the overlay only while it is non-null and non-empty, and otherwise falls through to the
 * base class.
 */
public class OverlayTable extends TrackedTable implements RowListener {

	private ResourcePool overlay;

	public OverlayTable(AbstractTransactionalConnection conn,
			String connId, QualifiedName tid, int tableType, StorageConfig cfg) {
		super(conn, connId, tid, tableType, cfg);
	}

	@Override
	public void setHandle(AbstractTable handle) {
		super.setHandle(handle);
		handle.addCursor(this);
	}

	@Override
	public void onRow(ResourcePool overlay) {
		this.overlay = overlay;
	}

	@Override
	protected long getBaseRowCount(boolean skipDeleted) throws SQLException {
		if (overlay == null) {
			return super.getBaseRowCount(skipDeleted);
		}
		// With an overlay set, the row count comes from the overlay's getTimeout(), and
		// skipDeleted is not used.
		return overlay.getTimeout();
	}

	@Override
	protected boolean hasNoChanges() {
		// Counts as unchanged only if the base reports no changes and the overlay is absent or
		// empty.
		return super.hasNoChanges() && (overlay == null || overlay.isEmpty());
	}

	@Override
	protected AbstractCursor mergeWithChanges(AbstractCursor base,
			ResultCursor staging, Condition where, String whereExpr) throws SQLException {
		if (overlay != null && !overlay.isEmpty()) {

			// Build corrected selection on a side list.
			ObjectList corrected = new ObjectList((int) base.getSize());
			// Stays true only if no base key was dropped and no pending entry was added, in which
			// case the original cursor is kept.
			boolean noActive = true;
			for (base.reset(); base.hasNext();) {
				// Base keys found in the overlay itself or in its active map are left out of the
				// corrected list.
				Object key = base.nextBoxed();

				// any deleted entries?
				if (overlay.contains(key)) {
					noActive = false;
					continue;
				}

				// any updated entries?
				BytesValue entry = (BytesValue) overlay.active.get(key);
				if (entry != null) {
					noActive = false;
					continue;
				}

				corrected.add(key);
			}

			// add pending entries that meet the condition
			for (int i = 0; i < overlay.pending.length(); i++) {
				BytesValue r = (BytesValue) overlay.pending.get3(i);
				// Pending entries whose key the handle reports as null are neither staged nor
				// selected.
				if (getHandle().isNull(r.key)) {
					continue;
				}

				staging.addEntry(r); // cache entry in staging area
				// Every other pending entry is staged even when it fails the condition. Only
				// matching ones join the selection, and they are added by their bytes, not their
				// key.
				if (!AbstractTable.matchesCondition(where, getOptions(), whereExpr)) {
					continue;
				}

				noActive = false;
				corrected.add(r.bytes);
			}

			// replace the selection if anything changed
			if (!noActive) {
				// The replacement keeps the original label and kind.
				base = new ValueColumn(base.label, corrected, base.kind);
			}

		}
		return super.mergeWithChanges(base, staging, where, whereExpr);
	}

	@Override
	protected void dropDeletedRows(ResultCursor rows) throws SQLException {

		if (overlay != null && !overlay.isEmpty()) {
			boolean[] hasUpds = null; // true if the row is to be removed
			for (int i = 0; i < rows.getFlags(); i++) {
				// A row can have its key replaced and also be marked for removal in the same pass.
				BytesValue entry = (BytesValue) overlay.active.get(rows.getCachedObject(i));
				if (entry != null) {
					rows.setAt(i, entry.key); // fixup rows w/updated keys
				}
				if (overlay.contains(rows.getCachedObject(i))) {
					// The array is only allocated once the first removed row is found. With no
					// removals, no compaction happens.
					if (hasUpds == null) {
						hasUpds = new boolean[rows.getFlags()];
					}
					hasUpds[i] = true;
				}
			}

			// remove deleteds from result array
			if (hasUpds != null) {
				// In-place compaction where k is the next write slot and kept rows keep their
				// order. Example: with 4 rows and row 1 removed, rows 0, 2 and 3 move to slots 0,
				// 1 and 2, and the flags become 3.
				int k = 0;
				for (int i = 0; i < rows.getFlags(); i++) {
					if (!hasUpds[i]) {
						if (k != i) {
							rows.setAt(k, rows.getObject(i));
						}
						k++;
					}
				}
				rows.setFlags(k);
			}
		}

		// base class might have still more to drop
		super.dropDeletedRows(rows);
	}

	@Override
	public Object fetchRow(byte[] entry, Object recordData) throws SQLException {

		// use the pending updated value, if any
		if (overlay != null && !overlay.isEmpty()) {
			ValueWrapper entry2 = (ValueWrapper) overlay.active.get(entry);
			if (entry2 != null) {
				recordData = BytesValue.wrapValue(entry2.first);
			}
		}
		return super.fetchRow(entry, recordData);
	}

	@Override
	public void closeResources() {
		super.closeResources();

		// dereference our delegate
		if (overlay != null) {
			overlay.removeListener(this);
			overlay = null;

			// register with the table again
			try {
				getHandle().addCursor(this);
			} catch (SQLException e) {
				// ignore
			}
		}
	}

	@Override
	public void closeAll() {
		super.closeAll();

		// dereference our delegate
		if (overlay != null) {
			overlay.removeListener(this);
			overlay = null;

			// register with the table again
			try {
				getHandle().addCursor(this);
			} catch (SQLException e) {
			}
		}
	}

}
