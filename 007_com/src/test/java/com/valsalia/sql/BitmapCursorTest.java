package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.Bitmap;
import org.junit.jupiter.api.Test;

class BitmapCursorTest {
    /**
     * Stepping past the last set bit keeps the row count, also in the shared bitmap, and a step
     * back from the end, walked or marked, lands on the last set bit with its offset.
     */
    @Test
    void passingTheEndKeepsTheRowCount() throws Exception {
        Bitmap bits = new Bitmap(8);
        bits.set(2);
        bits.set(5);
        bits.set(6);
        BitmapCursor cursor = new BitmapCursor(bits, true);
        assertTrue(cursor.skip(3));
        assertFalse(cursor.skip(1));
        assertEquals(4, cursor.getOffset());
        assertEquals(3, cursor.getRowCount());
        assertEquals(3, bits.getCount());
        cursor.mark();
        assertTrue(cursor.skip(-1));
        assertEquals(6, cursor.getCurrentValue());
        assertEquals(3, cursor.getOffset());
    }
}
