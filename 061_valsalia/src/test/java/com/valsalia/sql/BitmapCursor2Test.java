package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.BitmapSource;
import org.junit.jupiter.api.Test;

class BitmapCursor2Test {

    @Test
    void walksTheRecordNumbersOfItsBitmapInOrderAndAgainAfterReset() {
        BitmapSource rows = new BitmapSource(64);
        rows.add(5);
        rows.add(3);
        IndexCursor cursor = new BitmapCursor2("t", rows);
        assertEquals(2, cursor.getCount());
        for (int pass = 0; pass < 2; pass++) {
            cursor.reset();
            assertTrue(cursor.advance());
            assertEquals(3, cursor.getIndex());
            assertTrue(cursor.advance());
            assertEquals(5, cursor.getIndex());
            assertFalse(cursor.advance());
        }
    }
}
