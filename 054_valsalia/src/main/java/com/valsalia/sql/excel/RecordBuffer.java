/*
 * Pairs a length field with a ByteArrayBuffer created with a size of 1024.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;

class RecordBuffer {
    protected int length;
    protected ByteArrayBuffer buffer;

    RecordBuffer() {
        this.buffer = new ByteArrayBuffer(1024);
    }
}
