package com.valsalia.sql;

/**
 * The image of one record as a table read it: record number, record bytes and the owner it was
 * read for (null when none).
 */
public class LockableObject {
	public final int recordNo;
	public final byte[] data;
	public final Object owner;

	public LockableObject(int recordNo, byte[] data, Object owner) {
		this.recordNo = recordNo;
		this.data = data;
		this.owner = owner;
	}
}
