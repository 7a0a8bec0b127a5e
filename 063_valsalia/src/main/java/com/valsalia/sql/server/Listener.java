package com.valsalia.sql.server;

/**
 * Something that uses a socket server; a server that isn't on its context's own port closes when
 * its last listener goes.
 */
public interface Listener {
}
