package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

/**
 * An empty cell that carries a format (BLANK, opcode 0x201): just row, column and XF index.
 */
class BlankRecord extends RangeRecord {
    protected BlankRecord(int opcode, ByteArrayBuilder data) {
        super(opcode, data);
    }

    protected BlankRecord(CellInfo cell, int format) {
        super(0x201, cell.getColumn(), cell.getRow(), format);
    }

    /** True for a cell written as a BLANK: a blank record, or a formatted token without a value. */
    protected static boolean isBlank(CellInfo cell) {
        return cell instanceof BlankRecord
                || (cell instanceof CellToken && cell.getValue() == null && CellToken.isReferenceOperand(cell));
    }

    public Object getValue() {
        return null;
    }

    public int getType() {
        return 0;
    }

    protected byte[] serialize(BiffContext ctx) {
        ByteArrayBuilder buf = new ByteArrayBuilder(6);
        writeFields(buf);
        return buf.toByteArray();
    }
}
