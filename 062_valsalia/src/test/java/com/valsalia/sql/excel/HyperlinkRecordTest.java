package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.global.SerialBuffer;

import org.junit.jupiter.api.Test;

class HyperlinkRecordTest {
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
}
