package com.valsalia.sql.access;

import com.dorlafen.global.NumberCodec;

class RowBuffer {
    byte[] data;

    int[] starts;

    int[] lengths;

    int pos;

    byte[] scratch;

    /**
     * Both arrays hold one slot per column.
     */
    RowBuffer(int columns) {
        starts = new int[columns];
        lengths = new int[columns];
    }
    
    // three bytes of page number followed by one byte of row number
    long readRowId() {
		return TablePage.packRef(NumberCodec.readInt(data, pos, 3),
				NumberCodec.unsignedByte(data[pos + 3]));
	}
    

	
}
