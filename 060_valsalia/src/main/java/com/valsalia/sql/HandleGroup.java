package com.valsalia.sql;

import java.util.Vector;

/**
 * The open handles of one table.
 */
public class HandleGroup {
    public final AbstractTable table;
    public final Vector handles = new Vector();

    public HandleGroup(AbstractTable table) {
        this.table = table;
    }
}
