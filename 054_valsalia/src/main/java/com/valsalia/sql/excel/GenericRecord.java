/*
 * Keeps a record's payload as raw bytes through RawRecord without decoding any field.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;

class GenericRecord extends RawRecord {

    protected GenericRecord(int recordType, ByteArrayBuffer arr) {
        super(recordType, arr);
    }

}
