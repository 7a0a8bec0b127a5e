package com.valsalia.sql;

import java.util.Vector;

/** The handles a connection has open on one shared table, as groupByTable lists them. */
public class TableGroup {
    public final AbstractTable tableMeta;
    public final Vector members = new Vector();

    public TableGroup(AbstractTable tableMeta) {
        this.tableMeta = tableMeta;
    }
}
