/*
 * Passes its record type and buffer unchanged to ByteRecord and adds nothing.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class DataRecord extends ByteRecord {
    protected DataRecord(int recordType, ByteArrayBuilder buf) {
        super(recordType, buf);
    }
}
