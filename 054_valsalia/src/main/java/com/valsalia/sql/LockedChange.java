package com.valsalia.sql;

/** A change whose row lock its snapshot holds until the transaction ends. */
public interface LockedChange {
}
