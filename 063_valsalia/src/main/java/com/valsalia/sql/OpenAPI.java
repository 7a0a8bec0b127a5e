package com.valsalia.sql;

/**
 * The calls a driver offers besides JDBC (missing from the first commit). Each driver's own
 * OpenAPI extends it with its calls (the text driver's loads a schema.ini file); no caller uses a
 * member of the base itself.
 */
public class OpenAPI {
}
