package com.dorlafen.expression;

import com.valsalia.sql.CacheBase;

import java.sql.SQLException;

/**
 * A value worked out when it is used: a column default such as Now(), or a column read from the
 * row its owner holds.
 */
public interface Expression {
    /** Gives the expression the holder of the row its columns read. */
    void bind(CacheBase owner);

    Object evaluate(int opening, String charset) throws SQLException;
}
