package com.valsalia.sql;

/**
 * A record before and after a change.
 */
public class RecordImage {
	public final int recordNo;
	public final byte[] oldData;
	public final byte[] newData;

	public RecordImage(int recordNo, byte[] oldData, byte[] newData) {
		this.recordNo = recordNo;
		this.oldData = oldData;
		this.newData = newData;
	}
}
