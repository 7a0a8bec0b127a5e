/*
 * A RecordBase with type code 6 that pairs a qualified name with an integer-keyed option map, both
 * stored as the constructor receives them.
 */
package com.valsalia.sql;

import com.valsalia.global.IntObjectMap;
import com.valsalia.sql.common.QualifiedName;

class ConnectionHolder extends RecordBase {
    protected QualifiedName connection;
    protected IntObjectMap options;

    protected ConnectionHolder(QualifiedName connection, IntObjectMap options) {
        this.typeCode = 6;
        this.connection = connection;
        this.options = options;
    }
}
