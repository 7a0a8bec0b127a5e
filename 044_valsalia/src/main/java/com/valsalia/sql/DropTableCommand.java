package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * Statement code 66: the table named by source is handed to createBlob, with flag set when the
 * statement carries its IF EXISTS / IF NOT EXISTS form.
 */
class DropTableCommand extends RecordBase {
    protected QualifiedName source;
    protected Boolean flag;

    protected DropTableCommand(QualifiedName source, Boolean flag) {
        this.typeCode = 66;
        this.source = source;
        this.flag = flag;
    }
}
