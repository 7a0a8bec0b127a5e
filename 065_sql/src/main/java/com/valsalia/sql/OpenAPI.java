package com.valsalia.sql;

/**
 * Base of the drivers' APIs of advanced features, offered as static methods.
 */
public class OpenAPI {
    protected OpenAPI() {
    }
}
