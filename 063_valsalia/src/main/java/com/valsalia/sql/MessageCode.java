/*
 * Clause node holding a message string, with its type field set to 169.
 */
package com.valsalia.sql;

class MessageCode extends ClauseBase {
    String message;

    protected MessageCode(String data) {
        super();
        type = 169;
        message = data;
    }

}
