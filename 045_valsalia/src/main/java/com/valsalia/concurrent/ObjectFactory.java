package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Opens the objects a cache keeps by name (an open database's tables, for one): the object named
 * referand under rootName, opened with mode and the connection's settings, or the one already
 * opened (oldObject) where it can be reused.
 */
public interface ObjectFactory {
    Object openObject(String rootName, int ref, Object referand, int mode, ConnectionConfig options, Object oldObject) throws SQLException;
}
