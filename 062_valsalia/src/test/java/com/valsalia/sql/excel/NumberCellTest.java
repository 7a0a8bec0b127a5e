package com.valsalia.sql.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.global.SerialBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.jupiter.api.Test;

class NumberCellTest {
    /** An .xls NUMBER record reads as a date when its cell format is a date format, else as the number. */
    @Test
    void numberShowsAsItsCellFormat() throws Exception {
        WriteContext ctx = new WriteContext(null);
        ctx.setBiff8(true);
        for (int format : new int[] {0, 14}) {
            byte[] xf = new byte[20];
            xf[2] = (byte) format;
            ctx.cellFormats.add(new CellFormat(0xE0, new SerialBuffer(xf), ctx));
        }
        Object general = new NumberCell(0x203, number(0, 45000.5), ctx).getValue();
        Object date = new NumberCell(0x203, number(1, 45000.5), ctx).getValue();
        assertEquals(45000.5, general);
        assertEquals("2023-03-15 12:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) date));
    }

    /** A formula's cached error result reads as the error and is written back as read. */
    @Test
    void formulaErrorResultRoundTrips() throws Exception {
        WriteContext ctx = new WriteContext(null);
        ctx.setBiff8(true);
        byte[] rec = {1, 0, 2, 0, 0, 0, 2, 0, 7, 0, 0, 0, -1, -1, 0, 0, 0, 0, 0, 0};
        FormulaCellRecord f = new FormulaCellRecord(6, new SerialBuffer(rec), ctx);
        assertEquals("#DIV/0!", f.getValue().toString());
        assertEquals(java.sql.Types.OTHER, f.getRecordType());
        org.junit.jupiter.api.Assertions.assertArrayEquals(rec, f.serialize(ctx));
    }

    private static SerialBuffer number(int xfIndex, double value) {
        ByteBuffer b = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0).putShort((short) 0).putShort((short) xfIndex).putDouble(value);
        return new SerialBuffer(b.array());
    }

    /** A number goes into an RK record only where the four bytes keep it exactly. */
    @Test
    void rkKeepsOnlyExactNumbers() {
        int[] rk = new int[1];
        assertEquals(true, CompactNumberCell.canCompact(rk, new ValueCell(-7), null));
        assertEquals((-7 << 2) | 2, rk[0]);
        assertEquals(true, CompactNumberCell.canCompact(rk, new ValueCell(1.23), null));
        assertEquals((123 << 2) | 3, rk[0]);
        assertEquals(true, CompactNumberCell.canCompact(rk, new ValueCell(0.5), null));
        assertEquals((int) (Double.doubleToLongBits(0.5) >>> 32), rk[0]);
        assertEquals(false, CompactNumberCell.canCompact(rk, new ValueCell(Math.PI), null));
    }

    /** A value with no format of its own takes the default cell format 15, a date the first date format after it. */
    @Test
    void defaultFormatFollowsTheValue() throws Exception {
        WriteContext ctx = new WriteContext(null);
        ctx.setBiff8(true);
        for (int i = 0; i < 18; i++) {
            byte[] xf = new byte[20];
            xf[2] = (byte) (i == 17 ? 14 : 0);
            ctx.cellFormats.add(new CellFormat(0xE0, new SerialBuffer(xf), ctx));
        }
        assertEquals(15, ctx.defaultFormatIndex(1.5));
        assertEquals(17, ctx.defaultFormatIndex(new Date()));
    }
}
