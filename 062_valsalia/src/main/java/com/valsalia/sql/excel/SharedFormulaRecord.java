package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

/**
 * A shared formula (SHRFMLA), kept and written back as read; only the cells it covers (first and
 * last row, first and last column) are decoded, to find the shared formula of a formula cell.
 */
class SharedFormulaRecord extends RawRecord {
    private final int firstRow, lastRow, firstCol, lastCol;

    protected SharedFormulaRecord(int rt, SerialBuffer buf) {
	super(rt, buf);
	firstRow = buf.getUnsignedLittleEndian(0, 2);
	lastRow = buf.getUnsignedLittleEndian(2, 2);
	firstCol = buf.byteAt(4) & 0xFF;
	lastCol = buf.byteAt(5) & 0xFF;
    }

    /** Whether the formula cell lies in the cells this formula is shared by. */
    protected boolean accepts(FormulaCellRecord cell) {
	return cell.getRowIndex() >= firstRow && cell.getRowIndex() <= lastRow
		&& cell.getColIndex() >= firstCol && cell.getColIndex() <= lastCol;
    }
}
