/*
 * Passes an opcode and record bytes straight to ByteRecord, adding no behavior of its own.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class GenericRecord extends ByteRecord {
    protected GenericRecord(int op, ByteArrayBuilder records) {
        super(op, records);
    }
}
