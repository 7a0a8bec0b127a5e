/*
 * Record type whose only change is setting typeCode to 174 on construction.
 */
package com.valsalia.sql;

class FixedStatement
extends com.valsalia.sql.RecordBase {
    protected FixedStatement() {
        this.typeCode = 174;
    }
}
