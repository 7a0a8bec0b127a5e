package com.valsalia.sql;

import java.util.Vector;

/**
 * The open tables of a session that share one table cursor, as BaseConnection.collectStatements
 * groups them (missing from the first commit, written from it): the shared cursor, and the tables
 * on it in the order they were found.
 */
public class CursorGroup {
	public Object table;
	public Vector cursors = new Vector();

	public CursorGroup(Object table) {
		this.table = table;
	}
}
