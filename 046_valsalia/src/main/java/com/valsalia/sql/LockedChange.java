package com.valsalia.sql;

/**
 * A change whose record a transaction keeps locked until it ends.
 */
public interface LockedChange {
}
