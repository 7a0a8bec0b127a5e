/*
 * Statement node of type 8 that carries a table name and a nullable ascending flag.
 */
package com.valsalia.sql;

class NamedFlag extends AbstractStatement
{
    protected String tableName;
    protected Boolean ascending;
    protected NamedFlag(String tableName,Boolean ascending)
    {
        type=8;
        this.tableName=tableName;
        this.ascending=ascending;
    }
}
