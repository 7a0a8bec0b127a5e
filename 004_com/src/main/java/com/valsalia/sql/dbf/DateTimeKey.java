package com.valsalia.sql.dbf;

import com.dorlafen.global.ByteCodec;
import com.valsalia.time.Dates;

import java.util.Date;

/**
 * The key of a timestamp in a .mdx index: its Julian day number with the time of day as the
 * fraction, a double stored low byte first, as the date keys of the same index are.
 */
final class DateTimeKey {
    private DateTimeKey() {
    }

    static byte[] encode(Date timestamp) {
        byte[] w = ByteCodec.doubleToBytes(Dates.toJulian(timestamp));
        byte[] key = new byte[w.length];
        for (int i = 0; i < w.length; i++) {
            key[i] = w[w.length - 1 - i];
        }
        return key;
    }
}
