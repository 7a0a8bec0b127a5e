package com.valsalia.sql;

/**
 * Base of the drivers' OpenAPI classes: static calls a program makes on the files of a driver
 * without a connection (text.OpenAPI builds a data file's schema.ini settings).
 */
public class OpenAPI {
    protected OpenAPI() {
    }
}
