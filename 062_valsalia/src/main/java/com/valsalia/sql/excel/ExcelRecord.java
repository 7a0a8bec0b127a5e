package com.valsalia.sql.excel;

/**
 * Adds no decoding beyond RawRecord.
 */
class ExcelRecord extends RawRecord {

	protected ExcelRecord(int type, com.valsalia.global.SerialBuffer in) {
		super(type, in);
	}

}
