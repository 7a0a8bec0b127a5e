/*
 * Keeps only an opcode, and serialize returns Constants.EMPTY_BYTES as its body.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.Constants;

public class PlaceholderRecord extends ContinuableRecord {
    protected PlaceholderRecord(int op) {
        super(op);
    }

    protected byte[] serialize(BiffContext ctx) {
        return Constants.EMPTY_BYTES;
    }
}
