/*
 * A RecordBase with type code 68 that holds a qualified name and a Boolean flag from the
 * constructor.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

class ConnectionRecord extends RecordBase {
    protected QualifiedName source;
    protected Boolean flag;

    protected ConnectionRecord(QualifiedName source, Boolean flag) {
        this.typeCode = 68;
        this.source = source;
        this.flag = flag;
    }
}
