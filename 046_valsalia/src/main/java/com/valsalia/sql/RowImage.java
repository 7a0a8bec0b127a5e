package com.valsalia.sql;

/**
 * A record change held back until commit: the record, and its bytes before and after.
 */
public class RowImage {
    public final int recordNumber;
    public final byte[] oldData;
    public final byte[] newData;

    public RowImage(int recordNumber, byte[] oldData, byte[] newData) {
        this.recordNumber = recordNumber;
        this.oldData = oldData;
        this.newData = newData;
    }
}
