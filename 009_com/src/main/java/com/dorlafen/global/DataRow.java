package com.dorlafen.global;

/**
 * The row a StatementCallback runs for; no caller asks more of it.
 */
public interface DataRow {
}
