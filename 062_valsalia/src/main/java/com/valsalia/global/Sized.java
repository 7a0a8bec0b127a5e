package com.valsalia.global;

/**
 * A thing that reports one int measure of itself; for a column, its java.sql.Types code.
 */
public interface Sized {
    int size();
}
