package com.valsalia.f;

/**
 * What a connection URL names: the driver type, the path of the database and whether the
 * connection is embedded in this JVM.
 */
public class w {
	/** Row of the driver in SQLState.Driver_Infos. */
	public int a;
	/** Directory (DBF, Text) or database file (Access); null when the URL names none. */
	public String b;
	/** The URL. */
	public String c;
	/** Embedded connection. */
	public boolean f;
}
