package com.valsalia.sql;

/** A statement that names a single word, as the parser's actions build it from its type name. */
class NamedCommand extends BaseSqlCommand {
    protected String typeName;

    protected NamedCommand(String typeName) {
        this.typeName = typeName;
    }
}
