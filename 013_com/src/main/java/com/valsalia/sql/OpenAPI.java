package com.valsalia.sql;

/**
 * The calls a driver offers besides JDBC; each driver's own OpenAPI adds its calls.
 */
public class OpenAPI {
}
