package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Orders fixed-size records held in one byte array against a key, for ArrayUtil's record
 * searches: offsetOf gives where record i starts.
 */
public interface RecordComparator {
    int compare(byte[] records, int offset, byte[] key) throws SQLException;

    int offsetOf(int index);
}
