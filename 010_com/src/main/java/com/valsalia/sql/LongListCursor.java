package com.valsalia.sql;

import com.dorlafen.global.LongList;

/**
 * Value cursor over a LongList of row ids, as CowRangeSet is over an IntervalSet and
 * ObjectListColumn over a list of values. While strict is true the list is shared: it is copied
 * before the first change.
 */
public class LongListCursor extends ValueCursor {
    protected transient LongList list;

    public LongListCursor(LongList list, boolean strict, int sortOrder) {
        super(strict, sortOrder);
        this.list = list;
    }

    @Override
    public long getCount() {
        return list.getCount();
    }

    @Override
    protected long getValueAt(long index) {
        return list.get(index);
    }

    private void copyIfShared() {
        if (strict) {
            list = (LongList) list.clone();
            strict = false;
        }
    }

    @Override
    public synchronized void addRaw(long value) {
        copyIfShared();
        list.add(value);
    }

    /** Removes the id at INDEX. */
    @Override
    public synchronized void setOrder(int index) {
        copyIfShared();
        list.setSingle(list.get(index));
    }

    /** Replaces the id at INDEX with VALUE. */
    @Override
    public synchronized void setElseValue(int index, Object value) {
        copyIfShared();
        list.set(index, ValueUtil.toLongValue(value));
    }
}
