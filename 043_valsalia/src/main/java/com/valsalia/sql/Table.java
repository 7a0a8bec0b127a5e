package com.valsalia.sql;

/**
 * An open table of a driver, the owner of its fields.
 */
public interface Table {
}
