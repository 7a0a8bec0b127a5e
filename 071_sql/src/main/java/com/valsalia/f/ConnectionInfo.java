package com.valsalia.f;

/**
 * What a connection URL names: the driver type, the path of the database and whether the
 * connection is embedded in this JVM.
 */
public class ConnectionInfo {
	/** Row of the driver in SQLState.Driver_Infos. */
	public int type;
	/** Directory (DBF, Text) or database file (Access); null when the URL names none. */
	public String path;
	/** The URL. */
	public String url;
	/** Embedded connection. */
	public boolean embedded;
}
