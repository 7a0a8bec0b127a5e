package com.valsalia.sql;

import com.dorlafen.global.Expression;

/** CREATE DATABASE [IF NOT EXISTS] name [FROM ?] (type 8). */
class CreateDatabaseCommand extends SqlCommand {
    protected Object existsClause;
    protected Expression tableName;
    /** The parameter whose stream fills the new database, or null. */
    protected com.valsalia.country.ColumnRef source;

    protected CreateDatabaseCommand(Expression tableName, com.valsalia.country.ColumnRef source, Object existsClause) {
        this.type = 8;
        this.tableName = tableName;
        this.source = source;
        this.existsClause = existsClause;
    }

    protected Object getTarget() {
        return tableName;
    }
}
