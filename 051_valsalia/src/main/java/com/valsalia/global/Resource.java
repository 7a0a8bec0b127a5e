package com.valsalia.global;

import java.sql.SQLException;

/**
 * Something that holds an open resource until it is closed.
 */
public interface Resource {

    boolean isClosed();

    void close() throws SQLException;
}
