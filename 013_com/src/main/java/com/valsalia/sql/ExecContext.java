/*
 * Holds per-execution state for a statement: a ready flag, a result, a value, the owning statement
 * and a log writer.
 */
package com.valsalia.sql;

class ExecContext {

    boolean ready;
    Object result, value;
    SqlStatement owner;
    com.valsalia.logging.LogWriter log;
}
