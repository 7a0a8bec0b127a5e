/*
 * Holds one store's state: its owning file object, a timestamp, a row list, and two maps, each of
 * initial size 16, for keys and values.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ExprList;

class RowStore {

    protected FileObject owner;
    protected long timestamp;

    protected ExprList rowList = new ExprList();
    protected com.dorlafen.global.NameIndex keys = new com.dorlafen.global.NameIndex( 16, true );
    protected com.dorlafen.global.ObjectMap values = new com.dorlafen.global.ObjectMap( 16, true );

    protected RowStore() {
    }
}
