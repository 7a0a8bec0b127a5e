/*
 * Holds the arguments of a node whose nodeType is 72: an owner name, a flag, a key, and one or two
 * RecordLists unpacked from a single object argument.
 */
package com.valsalia.sql;

import com.valsalia.global.RecordList;
import com.valsalia.sql.common.QualifiedName;

class ArgumentHolder extends BaseNode {
    protected QualifiedName owner;
    protected Boolean flag;
    protected RecordList firstMap;
    protected RecordList secondMap;
    protected Object key;

    protected ArgumentHolder(QualifiedName qualifiedName, Boolean bl, Object object, Object object2) {
        this.nodeType = 72;
        this.owner = qualifiedName;
        this.flag = bl;
        this.key = object2;
        if (object instanceof RecordList) {
            this.firstMap = (RecordList) object;
        } else if (object instanceof Object[]) {
            Object[] objectArray = (Object[]) object;
            this.firstMap = (RecordList) objectArray[0];
            this.secondMap = (RecordList) objectArray[1];
        }
    }
}
