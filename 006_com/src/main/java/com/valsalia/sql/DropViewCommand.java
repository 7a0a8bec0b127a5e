/*
 * Stores a drop-view target and its if-exists flag, then writes the statement as one Object array
 * into the buffer before the base class adds its own output.
 */
package com.valsalia.sql;

class DropViewCommand extends BaseDdl {

    protected com.valsalia.sql.ConnectionProperties tableName;
    protected Boolean ifExists;

    protected DropViewCommand(Boolean ifExists,com.valsalia.sql.ConnectionProperties cp){
        super();
        this.type = 21;
        this.ifExists = ifExists;
        tableName = cp;
    }

    protected void writeTo(com.dorlafen.global.ObjectArrayList buf){
        buf.add(new Object[] {
            "DROP VIEW", "TABLE", tableName, name
        });
        super.writeTo(buf);
    }
}
