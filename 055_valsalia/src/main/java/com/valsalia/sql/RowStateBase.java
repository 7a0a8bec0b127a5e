/*
 * Row state that also keeps the cursor's column offsets, a Plan built from the request's plan and
 * maxLen when one exists, and a cursor state flushed when the state is cleared.
 */
package com.valsalia.sql;

import com.valsalia.cache.Plan;
import com.valsalia.cache.RecordSpillBuffer;

import java.sql.SQLException;

class RowStateBase extends RowState {
	protected int[] columnOffsets = null;

	protected RecordSpillBuffer cursorState = null;

	protected Plan plan = null;

	protected SessionHolder extraInfo = null;

	protected RowStateBase(PlanNode cursor, ResultBuffer request, Object[] scheme,
			int width, int rowCount, int maxLen) throws SQLException {

		super(request, scheme, width, rowCount);

		columnOffsets = cursor.ids;

		if (request.plan != null) {
			plan = new Plan(request.plan, maxLen);
		}

	}

	protected void clearState() {
		super.clearState();

		columnOffsets = null;
		// Flushed before it is dropped.
		if (cursorState != null) {
			cursorState.flush();
			cursorState = null;
		}
	}

}
