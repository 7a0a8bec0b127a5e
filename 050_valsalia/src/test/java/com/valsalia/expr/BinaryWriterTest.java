package com.valsalia.expr;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.global.ValueConverter;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class BinaryWriterTest {
    private static byte[] row(int type, Object key, int recno) throws Exception {
        byte[] row = new byte[13];
        ValueConverter.assign(null, type, key, row, 0, 9, null);
        row[9 + 3] = (byte) recno;
        return row;
    }

    private static int[] recnos(BinaryWriter w) {
        int[] r = new int[w.size()];
        byte[] entry = new byte[4];
        for (int i = 0; i < r.length; i++) {
            w.readEntry(i, entry);
            r[i] = entry[3];
        }
        return r;
    }

    @Test
    void rowsSortByKeyNullFirstAndUniqueModeKeepsTheFirstOfAKey() throws Exception {
        Object[] keys = { 2.5, -3, null, 10, -3 };
        BinaryWriter all = new BinaryWriter(96, 13, 9, 4, new int[0], null, null);
        BinaryWriter unique = new BinaryWriter(93, 13, 9, 4, new int[0], null, null);
        for (int i = 0; i < keys.length; i++) {
            all.write(row(Types.DOUBLE, keys[i], i + 1), 0, null);
            unique.write(row(Types.DOUBLE, keys[i], i + 1), 0, null);
        }
        all.finish(0, null);
        unique.finish(0, null);
        assertArrayEquals(new int[] { 3, 2, 5, 1, 4 }, recnos(all));
        assertArrayEquals(new int[] { 3, 2, 1, 4 }, recnos(unique));
    }
}
