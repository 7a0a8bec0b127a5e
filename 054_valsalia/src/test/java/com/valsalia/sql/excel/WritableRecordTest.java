package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.global.ByteArrayBuffer;
import org.junit.jupiter.api.Test;

/** How a record reaches the workbook stream: a header, then the payload in CONTINUE pieces. */
class WritableRecordTest {

    @Test
    void longPayloadIsSplitIntoContinueRecords() {
        byte[] payload = new byte[10000];
        payload[8224] = 7; // first byte of the CONTINUE piece
        ByteArrayBuffer out = new ByteArrayBuffer();
        new RawRecord(0xFC, payload).writeTo(out, new BiffWorkbook("test.xls"));

        assertEquals(4 + 8224 + 4 + 1776, out.size());
        assertEquals(0xFC, out.getInt(0, 2));
        assertEquals(8224, out.getInt(2, 2));
        assertEquals(60, out.getInt(4 + 8224, 2));
        assertEquals(1776, out.getInt(4 + 8224 + 2, 2));
        assertEquals(7, out.getByte(4 + 8224 + 4));
    }

    @Test
    void shortPayloadIsOneRecord() {
        ByteArrayBuffer out = new ByteArrayBuffer();
        new RawRecord(0x200, new byte[14]).writeTo(out, new BiffWorkbook("test.xls"));

        assertEquals(18, out.size());
        assertEquals(0x200, out.getInt(0, 2));
        assertEquals(14, out.getInt(2, 2));
    }
}
