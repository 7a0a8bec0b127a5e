package com.valsalia.sql;

/**
 * What a statement does when a record breaks a unique key; the default refuses the record.
 */
public interface ConstraintHandler {
}
