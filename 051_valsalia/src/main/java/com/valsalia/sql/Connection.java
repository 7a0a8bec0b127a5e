package com.valsalia.sql;

/**
 * A connection to a database of this engine, as the record sets hold it.
 */
public class Connection {
}
