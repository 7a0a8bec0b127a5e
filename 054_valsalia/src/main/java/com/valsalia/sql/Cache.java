package com.valsalia.sql;

/**
 * A connection's cache of the statements it has compiled; the statements are compiled by the SQL
 * engine, which fills it.
 */
public class Cache {
}
