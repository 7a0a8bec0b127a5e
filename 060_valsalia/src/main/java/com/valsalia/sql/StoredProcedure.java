package com.valsalia.sql;

/**
 * A stored procedure; the drivers have none (createProcedure refuses).
 */
public abstract class StoredProcedure {
}
