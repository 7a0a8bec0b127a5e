package com.valsalia.sql;

/**
 * The rows a table cursor found for a key.
 */
public abstract class ResultHandle {
}
