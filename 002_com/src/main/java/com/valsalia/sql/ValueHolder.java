package com.valsalia.sql;

/**
 * Something that keeps values loaded from a row of a Handle (LazyRow): told when the row's data
 * is cleared or replaced, so that it loads them again.
 */
public interface ValueHolder {
    void clearLoaded(int row);
}
