/*
 * Query state that also keeps the ResourceHolder it was built from and an int index, both set once
 * in the constructor.
 */
package com.valsalia.sql;

class IndexedQueryState extends QueryState {
    protected ResourceHolder source;
    protected int index;

    protected IndexedQueryState(ResourceHolder _fileHolder,int _index) {
        super(_fileHolder);
        source=_fileHolder;
        index =_index;
    }
}
