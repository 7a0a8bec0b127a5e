package com.valsalia.sql;

/**
 * QueryState that also keeps its holder and an int index.
 */
class IndexedTable2 extends QueryState {
    protected ResourceHolder source;
    protected int index;

    protected IndexedTable2(ResourceHolder _fileHolder,int _index) {
        super(_fileHolder);
        source=_fileHolder;
        index =_index;
    }
}
