/*
 * Abstract KeyBuilder base holding public index and value arrays for subclasses to fill.
 */
package com.valsalia.sql;

import com.valsalia.collect.KeyBuilder;

public abstract class IndexedValueList implements KeyBuilder {

    public int indexes[];

    public Object[] valueArray = null;

}
