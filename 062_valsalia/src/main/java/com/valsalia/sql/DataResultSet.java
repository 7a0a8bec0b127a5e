package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A result set that can hand its rows over whole: the message server sends its snapshot in its
 * place (and closes it), or else names its type to the client with the path to the live set.
 */
public interface DataResultSet {
    Object getSnapshot() throws SQLException;

    String getTypeName();
}
