package com.valsalia.global;

/**
 * Markers the driver hands back in place of a value.
 */
public final class SQLID {
    /** What a Cache gives when a locked key stayed locked beyond the timeout. */
    public static final Object TimeoutFlag = new Object();

    private SQLID() {
    }
}
