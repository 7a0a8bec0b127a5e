package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * Base of the statement nodes a parse gives, which AbstractConnection runs by their type (it named
 * it SqlNode; a comment's detail is its text), and of the DDL commands (CreateTableCommand,
 * DropDatabase, CommentRecord, and CreateDatabase, CreateIndex and AlterSequence, which named it
 * StatementNode): the command's type code and the detail text its entries carry.
 */
abstract class SqlCommand {
    /** Type code of the command, set by each subclass. */
    protected int commandType;
    /** Text carried as the last field of each entry. */
    protected String detail;

    /**
     * Adds this command's entries ({command, object kind, object, detail}) to info; subclasses
     * add theirs first. The base holds no objects of its own, so it adds none.
     */
    protected void describe(ObjectArrayList info) {
    }
}
