package com.dorlafen.msg;

/** A table opened by a connection, as its events describe it. */
public interface TableAccessMessage extends Message {
    ConnectionMessage getConnection();

    /** The name the SQL used. */
    String getLogicalName();

    /** The file the table is. */
    String getPhysicalName();
}
