/*
 * Base for records that append their encoded body to a SerialBuffer using a WriteContext.
 */
package com.valsalia.sql.excel;

abstract class WritableRecord extends BiffRecordCodes {

	protected WritableRecord(int type) {
		super(type);
	}

	protected abstract void writeBody(com.valsalia.global.SerialBuffer to, WriteContext ctx);

}
