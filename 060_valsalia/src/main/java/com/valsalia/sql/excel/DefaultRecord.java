/*
 * Keeps an opcode and raw byte builder, passing both unchanged to ByteRecord.
 */
package com.valsalia.sql.excel;

class DefaultRecord extends ByteRecord {

	protected DefaultRecord(int opcode, com.valsalia.global.ByteArrayBuilder row) {
		super(opcode, row);
	}

}
