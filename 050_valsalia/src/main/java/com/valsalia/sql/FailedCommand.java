package com.valsalia.sql;

import java.sql.SQLException;

/** Takes the current row id of a joined source, for a row list that keeps row ids (IntListVector). */
class FailedCommand extends StepHandler {
	int rowId = -1;

	@Override
	protected void process(ByteSource source) throws SQLException {
		rowId = source.getRecordNumber();
	}

	@Override
	protected void onClose() {
		rowId = -1;
	}

	@Override
	protected boolean isDone() {
		return rowId >= 0;
	}
}
