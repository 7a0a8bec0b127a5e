package com.valsalia.sql.excel;

/**
 * Adds no decoding beyond RecordBase.
 */
class ExcelRecord extends RecordBase {

	protected ExcelRecord(int type, com.valsalia.global.SerialBuffer in) {
		super(type, in);
	}

}
