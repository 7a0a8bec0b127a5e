package com.valsalia.sql;

import java.util.Vector;

/** The open sequences of one shared table. */
class SequenceGroup {
    protected final AbstractTable table;
    protected final Vector sequences = new Vector();

    protected SequenceGroup(AbstractTable table) {
        this.table = table;
    }
}
