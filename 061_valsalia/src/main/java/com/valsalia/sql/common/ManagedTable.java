package com.valsalia.sql.common;

/**
 * A table a connection holds open (in no file), written from AbstractTableHandle, the handle of
 * a table opened for a statement, which implements it. Nothing asks a table for anything through
 * this type, so it names no member.
 */
public interface ManagedTable {
}
