package com.valsalia.sql;

/**
 * A statement that reads a table file it opened itself.
 */
public abstract class ExecutableStatement extends BaseStatement implements TableSource {
}
