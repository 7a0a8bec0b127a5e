/*
 * A DDL request of type 148 that writes a COMMIT entry for its name ahead of the entries the base
 * class writes.
 */
package com.valsalia.sql;

class CommitRequest extends BaseDdl {
    protected CommitRequest() {
        this.type = 148;
    }

    @Override
    protected void writeTo(com.dorlafen.global.ObjectArrayList sql) {
        sql.add(new Object[]{"COMMIT", null, null, name});
        super.writeTo(sql);
    }
}
