package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

/**
 * No fields are decoded here; all handling is left to RawRecord.
 */
class SharedFormulaRecord extends RawRecord {
    protected SharedFormulaRecord(int rt, SerialBuffer buf) {
	super(rt, buf);
    }
}
