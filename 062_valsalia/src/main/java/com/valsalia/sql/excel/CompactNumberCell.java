package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

/**
 * An RK cell record (638): a number in four bytes, a 30-bit integer or the high 30 bits of a
 * double, either one possibly times 100. ExcelSheet writes a number cell so where its value fits,
 * and several in a row as one MULRK record (ColumnRangeRecord).
 */
class CompactNumberCell extends NumberRecordBase {
    private Object value;
    private int rk;

    public Object getValue() {
        return value;
    }

    /** An RK number is a DOUBLE, whether it was written from a whole number or not. */
    public int getRecordType() {
        return 8;
    }

    protected CompactNumberCell(CellAddress address, CellValue cell, int xfIndex, int rk) {
        super(638, address.getRowIndex(), address.getColIndex(), xfIndex);
        this.value = cell.getValue();
        this.rk = rk;
    }

    protected byte[] serialize(WriteContext ctx) {
        SerialBuffer bytes = new SerialBuffer(10);
        writeFields(bytes);
        bytes.writeIntLittleEndian(rk);
        return bytes.toByteArray();
    }

    /**
     * Whether the cell holds a number (or a date, as the workbook numbers it) that an RK value
     * keeps exactly; that value is put in rk[0]. Records other than number cells, such as
     * formulas, keep their own record.
     */
    static boolean canCompact(int[] rk, CellValue cell, WriteContext ctx) {
        if (cell == null || (cell instanceof NumberRecordBase && !(cell instanceof NumberCell)
                && !(cell instanceof CompactNumberCell)))
            return false;
        Object v = cell.getValue();
        if (!(v instanceof Number) && !(v instanceof java.util.Date))
            return false;
        double d = Double.longBitsToDouble(NumberCell.toLongBits(v, ctx));
        for (int times100 = 0; times100 < 2; times100++) {
            double x = times100 == 0 ? d : d * 100;
            if (times100 == 1 && x / 100 != d)
                break;
            if (x == Math.rint(x) && x >= -(1 << 29) && x < (1 << 29)) {
                rk[0] = ((int) x << 2) | 2 | times100;
                return true;
            }
            long bits = Double.doubleToLongBits(x);
            if ((bits & 0x3ffffffffL) == 0) {
                rk[0] = (int) (bits >>> 32) | times100;
                return true;
            }
        }
        return false;
    }
}
