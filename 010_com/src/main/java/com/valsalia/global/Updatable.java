package com.valsalia.global;

import java.sql.SQLException;

/**
 * A value that takes new content, such as the bytes or characters a stream wrote into it: the
 * content of parameter PARAMETERINDEX (1 for the whole value) becomes VALUE.
 */
public interface Updatable {
    void update(int parameterIndex, Object value) throws SQLException;
}
