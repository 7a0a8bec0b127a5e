/*
 * Stores a record of exactly two bytes. The int constructor keeps only the low 8 bits of each
 * argument (e.g. 300 becomes 44) and uses record type 193.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class BytePairRecord extends ContinuableRecord {
    private byte first;
    private byte second;
    protected BytePairRecord(int recordType, ByteArrayBuilder builder) {
        super(recordType);
        first = builder.getByte(0);
        second = builder.getByte(1);
    }
    protected BytePairRecord(int first, int second) {
        super(193);
        this.first = (byte)first;
        this.second = (byte)second;
    }
    protected byte[] serialize(BiffContext context) {
        return new byte[] {first, second};
    }
}
