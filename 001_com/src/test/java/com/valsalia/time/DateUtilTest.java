package com.valsalia.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class DateUtilTest {
    /**
     * The packed form of a DBF timestamp field keeps the milliseconds once.
     */
    @Test
    void packedTimestampReadsBackUnchanged() {
        Timestamp ts = Timestamp.valueOf("2010-03-07 10:20:30.5");
        assertEquals(ts, DateUtil.bytesToTimestamp(DateUtil.toPackedBytes(ts), 0));
    }
}
