/*
 * A DDL command of type 18 holding a database name and force flag, which adds a FLUSH DATABASE
 * entry to a list before the superclass adds its own.
 */
package com.valsalia.sql;

class FlushDatabaseCommand extends BaseDdl {
    protected String databaseName;
    protected Boolean force;

    protected FlushDatabaseCommand(Boolean force0, String databaseName0) {
        type = 18;
        this.force = force0;
        this.databaseName = databaseName0;
    }

    protected void writeTo(com.dorlafen.global.ObjectArrayList list) {
        list.add(new Object[]{"FLUSH DATABASE", "DATABASE", databaseName, name});
        super.writeTo(list);
    }
}
