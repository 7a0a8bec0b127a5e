/*
 * Wraps a record list as a TypedElement whose kind is set to 81.
 */
package com.valsalia.sql;

class TypedRecordList extends TypedElement {
    protected com.valsalia.global.ObjectList recordList;

    protected TypedRecordList(com.valsalia.global.ObjectList recordList) {
        this.kind = 81;
        this.recordList = recordList;
    }
}
