package com.valsalia.sql;

import com.dorlafen.concurrent.RegionLockHandle;

/**
 * One change a write context made to a row: the kind (68 insert, 72 delete, other values update),
 * the row, its bytes before and after, and the page lock the change holds until it is committed
 * or rolled back.
 */
public class RowChange {
    public final WriteContext source;
    public RegionLockHandle bookmark;
    public final int opType;
    public long rowNumber;
    public final BinaryData oldData;
    public final BinaryData newData;
    public final int rollbackInfo;
    /** The charset the row's text is written with. */
    public final String flags;
    /** The row values as they were before the change and as the change left them. */
    public Object oldValues;
    public Object savedValues;

    public RowChange(WriteContext source, RegionLockHandle bookmark, int opType, long rowNumber, BinaryData oldData,
            BinaryData newData, int rollbackInfo, String flags) {
        this.source = source;
        this.bookmark = bookmark;
        this.opType = opType;
        this.rowNumber = rowNumber;
        this.oldData = oldData;
        this.newData = newData;
        this.rollbackInfo = rollbackInfo;
        this.flags = flags;
        this.oldValues = oldData;
        this.savedValues = newData;
    }

    public long getRowId() {
        return rowNumber;
    }

    public byte[] getOldBytes() {
        return BinaryData.toBytes(oldData);
    }

    public byte[] getNewBytes() {
        return BinaryData.toBytes(newData);
    }
}
