package com.dorlafen.msg;

/** A connection as its events describe it. */
public interface ConnectionMessage extends Message {
    /** The connection's URL and settings. */
    String getDescription();

    int getConnectionId();

    /** The SQL the connection runs now, or null. */
    String getSql();
}
