package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

class DropDatabase extends SqlCommand
{

    @Override
    protected void describe(ObjectArrayList list)
    {
        // The entry holds command text, object kind, database name and detail. The superclass
        // adds its own entries after it.
        list.add(new Object[] {
            "DROP DATABASE", "DATABASE", databaseName, detail
        });
        super.describe(list);
    }

    protected DropDatabase(Boolean ifExists, String databaseName)
    {
        commandType = 19;
        this.ifExists = ifExists;
        this.databaseName = databaseName;
    }

    protected String databaseName;
    protected Boolean ifExists;
}
