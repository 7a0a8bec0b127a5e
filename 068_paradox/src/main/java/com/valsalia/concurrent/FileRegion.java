package com.valsalia.concurrent;

/**
 * A range of bytes in a file.
 */
public class FileRegion {
	public long offset;
	public long length;

	public void set(long offset, long length) {
		this.offset = offset;
		this.length = length;
	}
}
