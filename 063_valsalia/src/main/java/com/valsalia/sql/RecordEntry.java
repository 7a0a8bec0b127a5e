/*
 * A log entry that holds an owner, a target backend, a key, an index and a label. toString prints
 * "RECORD <index> <label>", and applyRecord replays the entry by passing owner and key to the
 * target's encodeValue.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.LogEntry;

public class RecordEntry implements LogEntry {

    // -- Table attributes
    Object owner;
    TableBackend target;
    byte[] key;
    int index;
    String label;

    protected RecordEntry(Object owner, TableBackend target,
                          byte[] key, int index, String label) {

        this.owner = owner;
        this.target = target;
        this.key = key;
        this.index = index;
        this.label = label;
    }

    public String toString() {
        return getRecordLabel() + " " + getLabel();
    }

    public String getRecordLabel() {
        return "RECORD " + index;
    }

    public String getLabel() {
        return label;
    }

    public void applyRecord() {
        // The boolean that encodeValue returns is not used here.
        target.encodeValue(owner, key);
    }
}
