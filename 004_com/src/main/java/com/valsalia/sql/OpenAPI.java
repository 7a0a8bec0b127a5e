package com.valsalia.sql;

/**
 * Base of the drivers' OpenAPI classes: static calls a program makes on the files of a driver
 * without a connection.
 */
public class OpenAPI {
    protected OpenAPI() {
    }
}
