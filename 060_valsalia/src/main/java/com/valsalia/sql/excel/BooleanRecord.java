package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

/**
 * A record whose body is one 2-byte flag (PROTECT, ITERATION, PRINTGRIDLINES, HCENTER, DATEMODE
 * and the like).
 */
class BooleanRecord extends ContinuableRecord {
    protected boolean flag;

    protected BooleanRecord(int opcode, ByteArrayBuilder data) {
        super(opcode);
        flag = data.size() >= 1 && data.getInt(0, Math.min(2, data.size())) != 0;
    }

    protected BooleanRecord(int opcode, boolean flag) {
        super(opcode);
        this.flag = flag;
    }

    protected byte[] serialize(BiffContext ctx) {
        return new byte[] {(byte) (flag ? 1 : 0), 0};
    }
}
