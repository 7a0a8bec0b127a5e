/*
 * Pairs a count field with a byte builder started at 1024.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class RecordBuffer {
    protected int count;
    protected ByteArrayBuilder buffer;

    protected RecordBuffer() {
        buffer = new ByteArrayBuilder(1024);
    }
}
