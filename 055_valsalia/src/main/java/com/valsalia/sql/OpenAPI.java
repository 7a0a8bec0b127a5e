package com.valsalia.sql;

/**
 * Base of the drivers' programmatic helpers (static methods only, such as
 * com.valsalia.sql.dbf.OpenAPI); nothing creates an instance.
 */
public class OpenAPI {
    protected OpenAPI() {
    }
}
