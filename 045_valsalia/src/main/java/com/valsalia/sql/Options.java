package com.valsalia.sql;

/**
 * Settings the cached row sets share: cacheMode 1 keeps, for a pending inserted row, the row id it
 * was given (CachedRowSetImpl.setRowValue), so that its temporary id still finds it.
 */
public final class Options {
    public static int cacheMode;

    private Options() {
    }
}
