package com.valsalia.sql;

import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ExprList;

/**
 * Holder for a row list and two maps, all of which start empty.
 */
class RowStore {

    protected FileObject owner;
    protected long timestamp;

    protected ExprList rowList = new ExprList();
    protected com.dorlafen.global.ObjectIntMap keys = new com.dorlafen.global.ObjectIntMap( 16, true );
    protected com.dorlafen.global.KeyMap values = new com.dorlafen.global.KeyMap( 16, true );

    protected RowStore() {
    }
}
