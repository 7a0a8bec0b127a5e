package com.valsalia.sql;

import com.valsalia.country.ExternalSorter;
import com.valsalia.country.RecordLayout;
import java.sql.SQLException;

/**
 * Row slot of a child statement with an optional record layout.
 *
 */
class ResultHolder2 extends PageSlot {

	protected int[] types = null;

	protected ExternalSorter cursor = null;

	protected RecordLayout reader = null;

	protected boolean hasColumns = false;

	protected ResultOwner owner = null;

	/**
	 * reader is built only when child.dirty is non-null. Bindings and row values are passed only
	 * when scrollable is non-null.
	 */
	protected ResultHolder2(StatementState ss, ChildStatement child,
			Object[] r, int currRow, int startRow, int offranges, String offset)
			throws SQLException {
		super(child, r, currRow, startRow);

		this.types = ss.sessionInfo.keyIds;

		if (child.dirty != null) {
			this.reader = new RecordLayout(
					child.dirty,
					ss.sessionInfo.scrollable == null ? null : ss.sessionInfo.bindings,
					ss.sessionInfo.scrollable == null ? null : child.rowValues,
					offranges, offset);
		}

		// True whenever the session has bindings.
		this.hasColumns = ss.sessionInfo.bindings != null;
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
