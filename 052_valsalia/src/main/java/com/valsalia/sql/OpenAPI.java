package com.valsalia.sql;

/**
 * The public helper calls a driver offers besides JDBC; each driver's OpenAPI extends this with
 * its own (the text driver's loads a schema.ini file).
 */
public class OpenAPI {
}
