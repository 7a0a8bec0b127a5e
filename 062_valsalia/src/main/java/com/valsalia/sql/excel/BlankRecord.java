package com.valsalia.sql.excel;

import com.valsalia.global.Constants;

/**
 * Record that writes a shared constant byte array as its data.
 */
public class BlankRecord extends StringRecordBase {
	
	protected BlankRecord(int type) {
		super(type);
	}

	protected byte[] serialize(WriteContext context) {
		// Returns the shared constant array without copying, so callers must not modify it.
		return Constants.EMPTY_BYTES;
	}
}
