package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Something held open that is given back by closing it.
 */
public interface Resource {
    void close() throws SQLException;
}
