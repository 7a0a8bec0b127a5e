package com.valsalia.sql;

/** A statement with nothing to do (an empty statement between semicolons). */
class EmptyCommand extends BaseSqlCommand {
    protected EmptyCommand() {
    }
}
