package com.dorlafen.sql;

/** A record held locked, as a table lists its locks. */
public interface LockEntry {
}
