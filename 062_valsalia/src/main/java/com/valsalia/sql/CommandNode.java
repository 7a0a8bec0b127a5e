package com.valsalia.sql;

/**
 * The SET of a session variable, which BaseConnection runs under command type 72 through
 * QueryExecutor.executeSetVariable; only the SQL parser, whose tables are empty, would make one.
 */
class CommandNode extends AbstractWriter {
}
