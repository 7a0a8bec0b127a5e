/*
 * Raw record built from a buffer and written back with those bytes.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

class ExtendedRecord2 extends RawRecord {
	protected ExtendedRecord2(int type, SerialBuffer data) {
		super(type, data);
	}
}
