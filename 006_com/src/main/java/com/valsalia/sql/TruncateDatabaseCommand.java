/*
 * DDL command that truncates a named database, with an optional cascade flag.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class TruncateDatabaseCommand extends BaseDdl {
    protected String databaseName;
    protected Boolean cascade;

    protected TruncateDatabaseCommand(Boolean cascade, String dbName) {
        type = 16;
        this.cascade = cascade;
        databaseName = dbName;
    }

    /**
     * Adds one entry holding the verb, the object kind, the database name and the inherited name,
     * before the base class writes its own entries.
     */
    protected void writeTo(ObjectArrayList sb) {
        sb.add(new Object[]{"TRUNCATE " + "DATABASE",
            "DATABASE",
            databaseName,
            name
        });
        super.writeTo(sb);
    }

}
