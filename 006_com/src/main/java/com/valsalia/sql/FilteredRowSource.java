package com.valsalia.sql;

import com.valsalia.collection.IntVector;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.data.RowUtil;

import java.sql.SQLException;

/**
 * A RecordCursor which applies a pending key filter.
 */
public class FilteredRowSource extends OverlayRecordCursor {

	/**
	 * Null when no filter applies; onOpen and onClose release it and set it back to null.
	 */
	private BlockCache filter; // The pending key filter.

	public FilteredRowSource(Transaction transaction, String viewName, ConnectionProperties connectionProperties, int resultSetType, ConnectionConfig conn) {
		super(transaction, viewName, connectionProperties, resultSetType, conn);
	}

	public void setSession(AbstractTable table) {
		super.setSession(table);
		((RowIdTable) table).addCursor(this);
	}

	protected void setFilter(BlockCache filter) {
		this.filter = filter;
	}

	/**
	 * With a filter set, the row count comes from the filter instead of the base cursor.
	 */
	protected int getBaseRowCount(boolean update) throws SQLException {
		if (this.filter == null) {
			return super.getBaseRowCount(update);
		}
		return this.filter.getTimeout();
	}

	/**
	 * Empty only when the base cursor is empty and no locked filter remains.
	 */
	protected boolean hasNoRecords() {
		return (super.hasNoRecords()) && (this.filter == null || this.filter.isUnlocked());
	}

	/**
	 * Drops keys the filter has seen or remapped, then adds locked blocks whose key the engine
	 * doesn't report as null and whose record matches keyCond; the iterator is replaced only when
	 * one of these changed the key set.
	 */
	protected RowIterator mergePending(RowIterator l, SlotBuffer rb, ColumnCondition keyCond, int offset, String filterColumn) throws SQLException {
		if (this.filter != null && !this.filter.isUnlocked()) {
			IntVector v = new IntVector(l.getLength());
			boolean allIn = true;
			for (l.reset(); l.hasNext();) {
				byte[] key = l.getBytes();
				if (this.filter.hasSeen(key)) {
					allIn = false;
					continue; // reject it
				}
				if (this.filter.blockMap.get(key) != null) {
					allIn = false;
					continue; // reject it
				}
				v.add(key);
			}
			for (int i = 0; i < this.filter.lockedBlocks.size(); i++) {
				BytesValue kb = (BytesValue) this.filter.lockedBlocks.get(i);
				if (getEngine().isNull(kb.key)) {
					continue; // skipped.
				}
				setCursorRecord(rb, kb);
				if (RowUtil.matches(keyCond, 32 | 64, filterColumn)) {
					allIn = false;
					v.add(kb.data);
				}
			}
			if (allIn == false) {
				l = new LazyDataColumn(l.name, v, l.direction);
			}
		}
		return super.mergePending(l, rb, keyCond, offset, filterColumn);
	}

	protected void remapCursorKeys(SlotBuffer br) throws SQLException {
		// Block map keys are rewritten before the seen check, so that check applies to the
		// remapped key.
		if (this.filter != null && !this.filter.isUnlocked()) {
			// Step 1: remap keys found in the block map and mark seen keys as deleted:
			boolean[] deleted = null;
			for (int i = 0; i < br.state; i++) {
				BytesValue kb = (BytesValue) this.filter.blockMap.get(br.slots[i]);
				if (kb != null) {
					br.setSlot(i, kb.key);
				}
				if (this.filter.hasSeen(br.slots[i])) {
					if (deleted == null) {
						deleted = new boolean[br.state];
					}
					deleted[i] = true;
				}
			}
			// Step 2: remove deleted keys:
			if (deleted != null) {
				// Compacts the kept slots in place and keeps their order; count shrinks to the
				// number kept.
				int j = 0;
				for (int i = 0; i < br.state; i++) {
					if (deleted[i]) {
						continue;
					}
					if (j != i) {
						br.setSlot(j, br.getSlot(i));
					}
					j++;
				}
				br.state = j;
			}
		}
		super.remapCursorKeys(br);
	}

	public Object readRecord(byte[] key, Object obj) throws SQLException {
		if (this.filter != null && !this.filter.isUnlocked()) {
			BytesValue kb = (BytesValue) this.filter.blockMap.get(key);
			if (kb != null) {
				obj = BytesValue.copyValue(kb.key);
			}
		}
		return super.readRecord(key, obj);
	}

	/**
	 * Releases the filter once and registers with the engine; a failed registration is ignored, so
	 * it never makes this method throw.
	 */
	public void onOpen() {
		super.onOpen();
		if (this.filter != null) {
			this.filter.releasePending(this);
			this.filter = null;
			try {
				getEngine().addCursor(this);
			} catch (SQLException e) {
				// ignored
			}
		}
	}

	public void onClose() {
		super.onClose();
		if (this.filter != null) {
			this.filter.releasePending(this);
			this.filter = null;
			try {
				getEngine().addCursor(this);
			} catch (SQLException e) {
				// ignored
			}
		}
	}

}
