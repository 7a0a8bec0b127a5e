package com.dorlafen.json;

import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.NameIndex;

/**
 * The fields of a record stored as slot numbers: each slot holds a field's name, or an array whose
 * first entry is the name (none when the record holds none), and the names are indexed to their slots. The count is the number the
 * record was read with, handed back when it is written again.
 */
public class FieldDictionary {
    private final IntObjectMap values;
    private final NameIndex names;
    private final int count;
    private boolean dynamic;
    private boolean changed;

    public FieldDictionary(IntObjectMap values, int count, boolean ignoreCase) {
        this.values = values;
        this.count = count;
        this.names = new NameIndex(16, ignoreCase);
        // A record that holds no fields (an empty one, or one stored at positions) gives none.
        int[] slots = values == null ? new int[0] : values.keys();
        for (int i = 0; i < slots.length; i++) {
            Object value = values.get(slots[i]);
            names.put(value instanceof Object[] ? ((Object[]) value)[0] : value, slots[i]);
        }
    }

    public NameIndex getNames() {
        return names;
    }

    public IntObjectMap getValues() {
        return values;
    }

    public Object get(int slot) {
        return values == null ? null : values.get(slot);
    }

    /** The slot of name, or Integer.MIN_VALUE. */
    public int keyOf(String name) {
        return names.get(name);
    }

    public int size() {
        return count;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
