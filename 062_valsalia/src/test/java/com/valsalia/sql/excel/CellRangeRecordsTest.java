package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.global.SerialBuffer;

import org.junit.jupiter.api.Test;

class CellRangeRecordsTest {
    /** A link read from its HLINK record keeps rows as rows, and moves right as a column is inserted before it. */
    @Test
    void linkRangeReadsRowsAndFollowsInsertedColumn() {
        byte[] b = new byte[32];
        b[0] = 2; // first row
        b[2] = 3; // last row
        b[4] = 5; // first column
        b[6] = 6; // last column
        HyperlinkRecord link = new HyperlinkRecord(440, new SerialBuffer(b), null);
        link.writeInt(0);
        CellRangeAddress r = link.range;
        assertEquals("2 3 6 7", r.firstRow + " " + r.lastRow + " " + r.firstCol + " " + r.lastCol);
    }

    /** A merged range (MERGEDCELLS: rows, then columns) reads with its rows as rows and writes back as read. */
    @Test
    void mergedRangeKeepsRowsFirst() {
        byte[] b = {1, 0, 1, 0, 4, 0, 0, 0, 2, 0};
        CellRangeListRecord merged = new CellRangeListRecord(0xE5, new SerialBuffer(b));
        CellRangeAddress r = (CellRangeAddress) merged.ranges.getElement(0);
        assertEquals("1 4 0 2", r.firstRow + " " + r.lastRow + " " + r.firstCol + " " + r.lastCol);
        WriteContext ctx = new WriteContext(null);
        ctx.setBiff8(true);
        assertEquals(java.util.Arrays.toString(b), java.util.Arrays.toString(merged.serialize(ctx)));
    }

    /** A data validation's cells are the ranges after its strings (one byte or two a char) and formulas. */
    @Test
    void validationRangesFollowStringsAndFormulas() {
        byte[] b = {0, 0, 0, 0, 1, 0, 0, 'a', 1, 0, 1, 'b', 0, 0, 0, 0, 0, 0, 0,
                2, 0, 0, 0, 7, 7, 0, 0, 0, 0, 1, 0, 3, 0, 5, 0, 1, 0, 2, 0};
        CellRangeAddress r = new DataValidationRecord(0x1BE, new SerialBuffer(b)).getRanges()[0];
        assertEquals("3 5 1 2", r.firstRow + " " + r.lastRow + " " + r.firstCol + " " + r.lastCol);
    }
}
