package com.valsalia.concurrent;

/**
 * The open file a table of fixed-length records (a LockingTable) reads and writes through, and
 * whose owner its getSession and getOwner report: the resource is the path the table opened,
 * which the table is named by among the shared resources.
 */
public class Session {
	private final String resource;

	public Session(String resource) {
		this.resource = resource;
	}

	public String getResource() {
		return resource;
	}
}
