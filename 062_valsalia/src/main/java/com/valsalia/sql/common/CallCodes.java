package com.valsalia.sql.common;

/**
 * How the message server may run a remote call (RequestDispatcher): a sequential call changes the
 * state of its connection or moves its result set, so it runs in order with the calls before it;
 * an exclusive one (close) must not run beside other calls on its object. The other calls may run
 * on a pooled thread. The grouping by the codes' ranges (0x2000 connection, 0x5000 rows) is a
 * guess from RemoteConnectionAgent's codes.
 */
public class CallCodes {
    public static boolean isSequential(int code) {
        return (code >> 12) == 2 || (code >> 12) == 5;
    }

    public static boolean isExclusive(int code) {
        return code == 4099;
    }
}
