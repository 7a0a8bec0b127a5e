package com.valsalia.sql;

/**
 * The transaction of one DatabaseConnection, as XmlDatabase builds it once its database is open.
 */
public class ConnectionState extends ConnectionBase {

	public ConnectionState(DatabaseConnection connection) {
		super(connection);
	}
}
