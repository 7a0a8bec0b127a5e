package com.dorlafen.global;

/**
 * The statement a StatementCallback runs for; no caller asks more of it.
 */
public interface DbStatement {
}
