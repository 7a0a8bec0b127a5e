package com.valsalia.concurrent;

/**
 * Where a sort keeps what doesn't fit in memory: a directory, empty for the system's temporary
 * directory.
 */
public class SortSpace {
	public final String directory;

	public SortSpace(String directory) {
		this.directory = directory;
	}
}
