package com.valsalia.sql;

/**
 * A key a table cursor is asked to find rows by.
 */
public class KeyExpression {
}
