package com.valsalia.global;

/**
 * The column names of a JOIN ... USING clause, kept apart from other lists so that a join can
 * tell them from its conditions.
 */
public class NameList extends RecordList {
    public NameList(int capacity) {
        super(capacity);
    }

    public int count() {
        return size();
    }

    public Object item(int index) {
        return get(index);
    }
}
