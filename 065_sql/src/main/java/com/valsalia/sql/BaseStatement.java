package com.valsalia.sql;

/**
 * A statement of the SQL engine, which this driver part does not hold.
 */
public abstract class BaseStatement {
}
