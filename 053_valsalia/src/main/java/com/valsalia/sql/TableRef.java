package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;

/**
 * A subquery in a FROM list, as rule 175 refers to it: its position in its level's list of
 * subqueries, and the session it was parsed in.
 */
class TableRef {
	int index;
	ConnectionInfo session;

	TableRef(int index, ConnectionInfo session) {
		this.index = index;
		this.session = session;
	}
}
