/*
 * Column of values backed by an ObjectArrayList, with copy-on-write. While strict is true, the
 * first method that changes the list replaces it with new ObjectArrayList(list) and clears strict.
 * fetchValues and applyValues form a lookup pair: fetchValues returns the values sorted together
 * with their original positions, and applyValues finds a table's next value in that pair and maps
 * the match back to its original position.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;

import java.sql.SQLException;

/**
 * A class to represent an ObjectArrayList to support ResultTables. Each future column value is
 * managed by this class.
 */
public class ObjectListColumn extends ValueCursor {
    private transient ObjectArrayList list;

    /**
     * Create an object of ObjectListColumn. Each future column value is managed by this class.
     * @param list ObjectArrayList to supporting
     * @param strict If to optimize by copy-on-write
     * @param sortOrder record sort order
     */
    public ObjectListColumn(ObjectArrayList list, boolean strict, int sortOrder) {
        super(strict, sortOrder);
        this.list = list;
    }

    @Override
    public long getCount() {
        return list.getSize();
    }

    @Override
    public void addRaw(long rowid) {
        // The row id is boxed and stored like any other value.
        addValue(ObjectUtil.boxLong(rowid));
    }

    @Override
    public synchronized void addValue(Object obj) {
        if (this.strict) {
            this.list = new ObjectArrayList(this.list);
            this.strict = false;
        }
        this.list.add(obj);
    }

    @Override
    public synchronized void setOrder(int rowid) {
        if (this.strict) {
            this.list = new ObjectArrayList(this.list);
            this.strict = false;
        }
        // Removes the element at index rowid.
        this.list.removeIndex(rowid);
    }

    @Override
    public synchronized void setElseValue(int rowid, Object newValue) {
        if (this.strict) {
            this.list = new ObjectArrayList(this.list);
            this.strict = false;
        }
        this.list.replace(rowid, newValue);
    }

    @Override
    protected byte[] getBytesAt(long index) {
        return ValueUtil.toByteArray(this.list.getAt(index));
    }

    @Override
    protected long getValueAt(long index) {
        return ValueUtil.toLongValue(this.list.getAt(index));
    }

    public static final ObjectListColumn merge(ObjectListColumn i1, ObjectListColumn i2) throws
            SQLException {
        // The merged column keeps only values common to both lists. It starts with strict false
        // and takes the sort order of i1.
        ObjectArrayList list = ObjectArrayList.intersection(i1.list, i2.list);
        return new ObjectListColumn(list, false, i1.sortOrder);
    }

    protected void handleEvent(ValueAccessor c) {
        addValue(c.getBytes());
    }

    @Override
    protected void addField(AbstractTable table) throws SQLException {
        addValue(table.getNextValue());
    }

    protected Object[] fetchValues() throws SQLException {
        Object[] values = list.toArray();
        // The offsets start as 0..n-1 and are sorted along with the values. For values [c, a, b],
        // the result is [a, b, c] with offsets [1, 2, 0].
        int[] offsets = new int[values.length]; // offset of corresponding records
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = i;
        }
        ArrayUtil.sortByKeys(values, offsets, 0, values.length, null); // sort
        return new Object[] { values, offsets };
    }

    protected int applyValues(Object[] sourceValues, AbstractTable table) throws SQLException {
        Object[] values = (Object[]) sourceValues[0];
        int[] offsets = (int[]) sourceValues[1];
        int pos = ArrayUtil.findIndex(values, 0, values.length, table.getNextValue(), null);
        // A negative result from findIndex is returned unchanged, meaning the value was not found.
        return (pos >= 0) ? offsets[pos] : pos;
    }
}
