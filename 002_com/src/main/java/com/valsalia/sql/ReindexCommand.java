package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

class ReindexCommand extends BaseSqlCommand
{
    protected ColumnDef table;
    protected ObjectList indexFiles;
    protected ReindexCommand(ColumnDef table, ObjectList indexFiles) {
        super();
        commandType = 147;        
        this.table = table;
        this.indexFiles = indexFiles;
    }
    
    protected void writeSql(ObjectList destination) {
        // The table reindex comes first, then one entry per index file in list order, then the
        // superclass commands; all entries share the same sqlText.
        destination.add(new Object[] {
            "REINDEX", "TABLE", table, sqlText
        } );
        if (indexFiles != null) {
            for(int i = 0;i < indexFiles.size();i++) {
                destination.add(new Object[] {
                    "REINDEX", "INDEX_FILE", indexFiles.get(i), sqlText
                } );
            }
        }
        super.writeSql( destination );
    }
}
