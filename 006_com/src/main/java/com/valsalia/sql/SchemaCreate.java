package com.valsalia.sql;

class SchemaCreate extends BaseDdl
{
    protected String schemaName;
    protected Boolean quoted;

    protected SchemaCreate( Boolean quoted, String schemaName )
    {
        statementType = 7;
        this.quoted = quoted;
        this.schemaName = schemaName;
    }

    protected void describe( com.dorlafen.global.ObjectArrayList tokens )
    {
        // Adds one row of statement kind, object kind, schema name and option, ahead of the base
        // class rows.
        tokens.addRow( new Object[]{ "CREATE SCHEMA", "SCHEMA", schemaName, option } );
        super.describe( tokens );
    }
}
