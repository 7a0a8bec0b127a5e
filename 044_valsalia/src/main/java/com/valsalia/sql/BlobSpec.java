package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

/**
 * Statement code 67: the table named by data is handed to createClob, with flag set when the
 * statement carries its IF EXISTS / IF NOT EXISTS form.
 */
class BlobSpec extends RecordBase {
    protected QualifiedName data;
    protected Boolean flag;

    protected BlobSpec(QualifiedName data, Boolean flag) {
        this.typeCode = 67;
        this.data = data;
        this.flag = flag;
    }
}
