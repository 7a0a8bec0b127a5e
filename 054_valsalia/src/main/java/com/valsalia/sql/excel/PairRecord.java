/*
 * Holds a row and column index pair as two 16-bit little-endian values. A record is parsed from
 * the first four body bytes or built with type 140. serialize always returns exactly four bytes,
 * row first.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;

class PairRecord
extends WritableRecord {

    private int rowIndex, columnIndex;

    protected PairRecord(int type, com.valsalia.global.ByteArrayBuffer reader) {
        super( type );
        rowIndex = reader.getInt( 0, 2 );
        columnIndex = reader.getInt( 2, 2 );
    }

    protected PairRecord(int rowIndex, int columnIndex) {
        super( 140 );
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    protected byte[] serialize(BiffWorkbook context) {
        byte[] bytes = new byte[4];
        LittleEndian.write( rowIndex, bytes, 0, 2 );
        LittleEndian.write( columnIndex, bytes, 2, 2 );
        return bytes;
    }
}
