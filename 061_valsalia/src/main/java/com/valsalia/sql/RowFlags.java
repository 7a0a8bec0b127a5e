package com.valsalia.sql;

/**
 * The flags a result row carries in its last slot (in no file), written from AbstractTable2, which
 * adds them to a row built with its row id, and CachedResultSet, which reads the row's locator to
 * update or delete it and tests its status bits (1 deleted, 2 updated, 4 inserted).
 */
public class RowFlags {
    public byte[] locator;
    public int status;
    /** Whether the table had more rows when the row was read. */
    public final boolean more;

    public RowFlags(byte[] locator, boolean more) {
        this.locator = locator;
        this.more = more;
    }

    public static boolean hasFlag(RowFlags flags, byte flag) {
        return (flags.status & flag) != 0;
    }
}
