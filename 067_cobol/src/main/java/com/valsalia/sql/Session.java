package com.valsalia.sql;

/**
 * The connection on whose behalf tables are opened.
 */
public class Session {
	private final BaseConnection connection;

	public Session(BaseConnection connection) {
		this.connection = connection;
	}
}
