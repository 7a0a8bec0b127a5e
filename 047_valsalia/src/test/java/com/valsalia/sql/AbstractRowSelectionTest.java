package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.RowBitmap;

import org.junit.jupiter.api.Test;

class AbstractRowSelectionTest {

    private static AbstractRowSelection cursor(final int[] rows, int orderType) {
        return new AbstractRowSelection(false, orderType) {
            public int rowCount() { return rows.length; }
            protected int getIntAt(int index) { return rows[index]; }
            public void resize(int size) { }
            public void setAt(int index, byte[] key) { }
            public void add(byte[] key) { }
            public void removeAt(int index) { }
        };
    }

    @Test
    void movesClampAtBothEndsAndOrder79ReadsBackwards() throws Exception {
        AbstractRowSelection forward = cursor(new int[] {10, 20, 30}, 0);
        assertTrue(forward.relative(2));
        assertEquals(20, forward.getInt());
        assertFalse(forward.relative(5));
        assertEquals(4, forward.getRow());
        assertFalse(forward.relative(-9));
        assertEquals(0, forward.getRow());

        AbstractRowSelection reverse = cursor(new int[] {10, 20, 30}, 79);
        assertTrue(reverse.relative(1));
        assertEquals(30, reverse.getInt());
    }

    @Test
    void bitSetCursorStepsOverSetBitsAndCopiesASharedBitmapBeforeChangingIt() throws Exception {
        RowBitmap rows = new RowBitmap();
        rows.set(3);
        rows.set(5);
        rows.set(40);
        BitSetCursor shared = new BitSetCursor(rows, true);
        assertEquals(3, shared.rowCount());
        assertTrue(shared.relative(2));
        assertEquals(5, shared.getInt());
        assertTrue(shared.relative(1));
        assertEquals(40, shared.getInt());
        assertFalse(shared.relative(1));
        assertEquals(3, shared.rowCount());
        shared.add(com.valsalia.global.BigEndianWriter.toBytes(7));
        assertEquals(4, shared.rowCount());
        assertEquals(3, rows.count());
    }
}
