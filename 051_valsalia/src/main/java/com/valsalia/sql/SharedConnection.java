package com.valsalia.sql;

/**
 * A connection as the tables it shares see it: the owner that record locks are taken and
 * released for.
 */
public class SharedConnection {
}
