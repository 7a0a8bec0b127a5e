package com.valsalia.sql;

/**
 * The base of the drivers' open API classes, the calls a program makes on a driver beside JDBC.
 */
public class OpenAPI
{
}
