package com.valsalia.sql;

import com.valsalia.c.SqlValue;
import com.valsalia.expr.Operand;

/**
 * CREATE DATABASE as the parser makes it: IF NOT EXISTS (TRUE, or null where not written), the
 * database, and the parameter whose value (a stream) it is created from, or null.
 */
public class CreateDatabaseStatement extends SqlStatement {
    public Boolean ifNotExists;
    public Operand database;
    public SqlValue source;

    public CreateDatabaseStatement(Boolean ifNotExists, Operand database, SqlValue source) {
        this.type = SymbolID.CREATE_DATABASE;
        this.ifNotExists = ifNotExists;
        this.database = database;
        this.source = source;
    }
}
