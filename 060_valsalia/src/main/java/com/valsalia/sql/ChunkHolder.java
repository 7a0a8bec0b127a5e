/*
 * Data node tagged with node type 187 that holds a record list, its column info and a key, all set
 * by the constructor.
 */
package com.valsalia.sql;

import com.valsalia.global.RecordList;

class ChunkHolder extends BaseNode {
    protected RecordList rows;
    protected ColumnInfo  owner;
    protected Object key;
    protected ChunkHolder(RecordList rows,
                          ColumnInfo  owner, Object key) {
        nodeType = 187;
        this.rows = rows;
        this.owner = owner;
        this.key = key;
    }
}
