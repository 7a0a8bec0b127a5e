package com.valsalia.sql;

/**
 * Where a table is opened: the session and the table's name.
 */
public class Sheet {
	protected final Session session;
	protected final String name;

	public Sheet(Session session, String name) {
		this.session = session;
		this.name = name;
	}
}
