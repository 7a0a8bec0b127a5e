package com.valsalia.sql;

import com.dorlafen.global.ColumnStats;

/**
 * The work a connection shares with its tables, statements and cursors: URL settings, planning,
 * executing and releasing.
 */
public final class ConnectionUtil {
    private ConnectionUtil() {
    }

    /** The order the tables of a plan are read in: the table numbers CODES collected. */
    public static int[] buildOrders(ColumnStats codes) {
        return codes.toArray();
    }
}
