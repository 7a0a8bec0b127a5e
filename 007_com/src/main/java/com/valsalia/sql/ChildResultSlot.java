package com.valsalia.sql;

import com.valsalia.country.ExternalSorter;
import com.valsalia.country.RecordLayout;
import java.sql.SQLException;

/**
 * Row slot of a child statement with an optional record layout.
 *
 */
class ChildResultSlot extends PageSlot {

	protected int[] types = null;

	protected ExternalSorter cursor = null;

	protected RecordLayout reader = null;

	protected boolean hasColumns = false;

	protected ResultOwner owner = null;

	/** A table over database holds it as one more user until the table's reset releases it. */
	static void attach(AbstractDatabase database) {
		database.retain();
	}

	/**
	 * reader is built only when child.dirty is non-null. The rollup columns and row values are passed only
	 * when the rollup flag is set.
	 */
	protected ChildResultSlot(StatementState ss, ChildStatement child,
			Object[] r, int currRow, int startRow, int offranges, String offset)
			throws SQLException {
		super(child, r, currRow, startRow);

		this.types = ss.sessionInfo.keyIds;

		if (child.dirty != null) {
			this.reader = new RecordLayout(
					child.dirty,
					ss.sessionInfo.pendingFlag == null ? null : ss.sessionInfo.values,
					ss.sessionInfo.pendingFlag == null ? null : child.rowValues,
					offranges, offset);
		}

		// True whenever the statement has rollup columns.
		this.hasColumns = ss.sessionInfo.values != null;
	}

	protected void clear() {
		super.clear();

		this.types = null;
		// Nulling after release means a second clear does not release the cursor again.
		if (this.cursor != null) {
			this.cursor.release();
			this.cursor = null;
		}
	}
}
