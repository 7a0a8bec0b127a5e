package com.valsalia.global;

/**
 * The changes of an ALTER TABLE statement, as the SQL parser hands them to a connection.
 */
public class AlterTableClause {
}
