/*
 * Holds two protected lists, one for rows and one for parameters, with small starting capacities.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

public class RowBuffers {
    protected ObjectList rows = new ObjectList(20);
    protected ObjectList params = new ObjectList(2);
    public RowBuffers() {
    }
}
