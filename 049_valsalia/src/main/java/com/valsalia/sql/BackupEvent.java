package com.valsalia.sql;

import java.util.Arrays;

/**
 * A row of a TableBase table as it stood before a change, which TableBase.notifyUpdate hands its
 * snapshot events (FileCheckEvent), written from it as RowKey is for AbstractTable4's snapshots:
 * the row's key, its former value and an alternate value; rows equal by their key's bytes.
 */
public class BackupEvent {
    public final byte[] key;
    public final byte[] value;
    public final byte[] altValue;

    public BackupEvent(byte[] key, byte[] value, byte[] altValue) {
        this.key = key;
        this.value = value;
        this.altValue = altValue;
    }

    public boolean equals(Object o) {
        return o instanceof BackupEvent && Arrays.equals(key, ((BackupEvent) o).key);
    }

    public int hashCode() {
        return Arrays.hashCode(key);
    }
}
