package com.valsalia.sql;

import java.sql.SQLException;

/** Takes the current row's bytes of a joined source, for a row list that keeps bytes (LobImpl). */
class AppendCommand extends StepHandler {
	byte[] bytes;

	@Override
	protected void process(ByteSource source) throws SQLException {
		bytes = source.getBookmark();
	}

	@Override
	protected void onClose() {
		bytes = null;
	}

	@Override
	protected boolean isDone() {
		return bytes != null;
	}
}
