/*
 * Holds a type code, a list of pending items and a tracker; isEmpty reads the list size while
 * holding the list's own monitor.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.collect.Tracker;

class PendingBatch {
    protected int type;
    protected ObjectList items = new ObjectList();
    protected Tracker tracker = new Tracker();

    protected final int getType() {
        return type;
    }

    protected final boolean isEmpty() {
        boolean x;
        synchronized(items){
            x=items.size() == 0;
        }
        return x;
    }

}
