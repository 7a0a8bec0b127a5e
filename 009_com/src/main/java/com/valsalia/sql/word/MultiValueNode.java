package com.valsalia.sql.word;

import java.sql.SQLException;

/**
 * A node of several children that takes one scalar value spread over them.
 */
public interface MultiValueNode {
    int mergeScalar(Object value, RenderContext context, String format) throws SQLException;
}
