package com.valsalia.sql;

/**
 * What a table gives back for an index search that a statement asks for, to bind values to and run.
 */
public abstract class KeyCondition {
}
