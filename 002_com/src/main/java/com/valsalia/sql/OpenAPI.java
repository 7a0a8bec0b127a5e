package com.valsalia.sql;

/**
 * The base of a driver's OpenAPI, the static tools a driver offers beside JDBC; the text driver's
 * OpenAPI (loadSchemaIniFile) extends it. Written from that caller, which calls no member of its
 * own base.
 */
public class OpenAPI {
}
