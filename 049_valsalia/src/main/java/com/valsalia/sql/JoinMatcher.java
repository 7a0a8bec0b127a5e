package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.global.SQLState;

/**
 * A join's matcher of rows, which StatementSupport.buildMatcher makes and JoinTable asks before
 * it joins its cursors; a result block reads its row order and key columns. Written from JoinTable; matching is in no file of this release, so it
 * refuses.
 */
class JoinMatcher {
	Object[][] rowOrder;
	int[] keyIndexes;

	boolean canMatch(int cacheMode, boolean syncMode) throws SQLException {
		throw SQLState.SQLException("The query engine's join step is not in this release.", 0);
	}
}
