package com.valsalia.sql;

/** A change kept in a snapshot's history until its transaction commits or rolls back. */
public interface HistoryEntry {
}
