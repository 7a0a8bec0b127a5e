/*
 * Represents a CREATE SCHEMA statement as DDL of type 7; writeTo adds a row with the keyword,
 * schema name and name field, then the base tokens.
 */
package com.valsalia.sql;

class SchemaCreate extends BaseDdl
{
    protected String schemaName;
    protected Boolean quoted;

    protected SchemaCreate( Boolean quoted, String schemaName )
    {
        type = 7;
        this.quoted = quoted;
        this.schemaName = schemaName;
    }

    protected void writeTo( com.dorlafen.global.ObjectArrayList tokens )
    {
        tokens.add( new Object[]{ "CREATE SCHEMA", "SCHEMA", schemaName, name } );
        super.writeTo( tokens );
    }
}
