package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

class TruncateDatabase extends BaseSqlCommand {
    protected TruncateDatabase(String databaseName, Boolean cascade) {
        commandType = 8;
        this.databaseName = databaseName;
        this.cascade = cascade;
    }

    /**
     * Emits the keyword, the object kind, the database name and the statement text; cascade is not
     * written here.
     */
    protected void writeSql(ObjectList sql) {
        sql.add(new Object[] {"TRUNCATE DATABASE", "DATABASE", databaseName, sqlText});
        super.writeSql(sql);
    }

    protected String databaseName;
    protected Boolean cascade;
}
