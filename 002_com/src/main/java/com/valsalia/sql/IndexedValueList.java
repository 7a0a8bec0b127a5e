package com.valsalia.sql;

import com.valsalia.collect.TextAppendable;

/**
 * KeyedValueList.appendTo reads indexes and valueArray in parallel, so valueArray must be at least
 * as long as indexes.
 */
public abstract class IndexedValueList implements TextAppendable {

    public int indexes[];

    public Object[] valueArray = null;

}
