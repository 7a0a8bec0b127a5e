package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.ExecutionContext;
import com.dorlafen.concurrent.RowBuffer;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.sql.ResultCursor;
import java.sql.SQLException;

// Helpers that match buffered rows against index keys and remove matching index entries.
public final class CursorUtil {
	private static final int BIND_MODE_LOCAL      = 1;

	private static void applyMatchingRows(boolean removeFirst, RowBuffer store, ResultCursor cursor, ExecutionContext ec, String tableName)
			throws SQLException {
		// Without removeFirst the buffer must already be sorted for the binary search.
		if (removeFirst) {
			store.sort(ec, tableName);
		}
		// The buffer is sorted, so each cursor key can be found by binary search.
		while (cursor.next()) {
			int pos = ArgumentUtil.binarySearch(store, 0, store.size(), cursor.getKey(), tableName);
			if (pos >= 0) {
				store.deleteAt(pos);
			}
			ec.tick();
		}
	}

	private static void selectEqualRange(RowBuffer store, ResultCursor cursor, ExecutionContext ec, String tableName)
			throws SQLException {
		ArgumentUtil.sort(store, 0, store.size(), tableName);
		while (cursor.next()) {
			int pos = ArgumentUtil.binarySearch(store, 0, store.size(), cursor.getKey(), tableName);
			if (pos >= 0) {
				// Widen the hit to every neighbouring row that compares equal to the key.
				int fromPos = pos;
				while (fromPos > 0 && ArgumentUtil.compare((Object) cursor.getKey(), store.get(fromPos - 1), (Object) tableName) == 0) {
					fromPos--;
				}
				int toPos = pos + 1;
				while (toPos < store.size() && ArgumentUtil.compare((Object) cursor.getKey(), store.get(toPos), (Object) tableName) == 0) {
					toPos++;
				}
				// toPos is exclusive: for sorted keys 1,2,2,2,3 and key 2, a hit at 2 widens to
				// positions 1 up to 4.
				store.selectRange(fromPos, toPos);
			}
			ec.tick();
		}
	}

	protected static int executeAndRemoveMatches(IndexSpec indexKeys,  PreparedStatementState statementState, ExecutionContext ec,
			BaseStatement src2, ConnectOptions options) throws SQLException {
		boolean needRecourse = indexKeys.recourse != null;
		Expression expression = indexKeys.expression;
		String resultMapName = indexKeys.resultMapName;
		boolean restoreDefaults = indexKeys.defaults != null;
		ExprList removeFirst = indexKeys.indexDefinitions;
		QueryCommand receiver = null;
		int recourseFlags = 3;
		int bindMode = 0;
		switch (options.mode) {
		case 10:
			bindMode = BIND_MODE_LOCAL;
			break;
		default:
			break;
		}

		int result = 0;
		try {
			receiver = statementState.connection.openCommand(5,
					expression, recourseFlags, 0, false);
			if (receiver instanceof AbstractResultSet) {
				ExprList execNames = null;
				for (int i = 0; i < removeFirst.size(); i++) {
					IndexDefinition definition = (IndexDefinition) removeFirst.get(i);
					if (definition.state == 0) {
						if (bindMode == 0) {
							definition.reset();
						}
						result = removeIndexEntries(null, ((AbstractResultSet)receiver).sources, resultMapName, null,
								null, definition.getLowerBound(), definition.getUpperBound(), options);
						// Bit 2 of the result moves this definition out of the list and into
						// execNames.
						if ((result & 2) != 0) {
							// Work on a private copy before taking entries out of the shared list.
							if (execNames == null) {
								// The clone is made only on the first removal; later removals
								// reuse that copy.
								removeFirst = (ExprList) removeFirst.clone();
								execNames = new ExprList();
							}
							// Removing entry i shifts later definitions down by one, so i-- makes
							// the next pass revisit the same index instead of skipping one.
							execNames.add(removeFirst.remove(i));
							i--;
						}
					}
				}
			}
		}
		finally {
			// Runs on every exit, including when openCommand throws and receiver is still null.
			releaseSource(receiver, -1);
		}
		return 0;
	}

}
