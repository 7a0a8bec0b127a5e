package com.valsalia.sql;

/**
 * The comment statement node (type 179), written from the parser action that builds it from no
 * symbol and the connection that runs it: under executeQuery it gives a one-row COMMENT result
 * of the node's value, and otherwise nothing.
 */
class Marker extends CursorBase {
    protected Marker() {
        type = 179;
    }
}
