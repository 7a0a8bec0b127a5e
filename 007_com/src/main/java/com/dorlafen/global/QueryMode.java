package com.dorlafen.global;

/** How a query is used. */
public final class QueryMode {
    private QueryMode() {
    }

    public static final int QUERY = 0;
    /** A query inside another one. */
    public static final int SUBQUERY = 1;
}
