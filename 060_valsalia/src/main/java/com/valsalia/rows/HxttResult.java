package com.valsalia.rows;

import com.valsalia.global.RowidBytes;
import com.valsalia.rowset.RowBitmap;

/**
 * The rows a scan found, added by their row ids.
 */
public class HxttResult extends RowBitmap {
    public HxttResult(int capacity) {
        super();
    }

    public void add(byte[] rowId) {
        set(RowidBytes.decode(rowId));
    }
}
