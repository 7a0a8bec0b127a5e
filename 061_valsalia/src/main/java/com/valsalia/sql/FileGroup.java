package com.valsalia.sql;

import java.util.Vector;

/**
 * The open handles of one table (in no file), written from AbstractConnection.groupHandles, which
 * gathers a connection's open table handles by the table they stand on: the table, and its
 * handles in the order they were found.
 */
public class FileGroup {
	public final AbstractTable table;
	public final Vector handles = new Vector();

	public FileGroup(AbstractTable table) {
		this.table = table;
	}
}
