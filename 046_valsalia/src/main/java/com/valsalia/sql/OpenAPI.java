package com.valsalia.sql;

/**
 * Base of the drivers' OpenAPI classes: static calls a program makes on a driver's files outside
 * JDBC; each driver adds its own in a subclass.
 */
public class OpenAPI {
    protected OpenAPI() {
    }
}
