/*
 * Maps option names to integer slot indexes and supports lookup in both directions. withProperty
 * lets a properties entry give a slot a new name. When the current set is the same object as
 * forSave, it first copies the set, so that shared instance stays unchanged and the copy is
 * returned.
 */
package com.valsalia.sql;

import java.util.Properties;

public class OptionSet {

    /**
     * option name -> object slot index
     */
    com.dorlafen.global.ObjectIntHashMap store = new com.dorlafen.global.ObjectIntHashMap(10, true);

    public String valueAt(final int index) {
        return (String) store.keyForValue(index);
    }

    public int indexOf(final String name) {
        return store.get(name);
    }

    public OptionSet(final OptionSet s) {
        this.store = (com.dorlafen.global.ObjectIntHashMap) s.store.clone();
    }

    public OptionSet(final String[] names, final int[] indexes) {
        for (int i = 0; i < names.length; i++) {
            this.store.put(names[i], indexes[i]);
        }
    }

    public OptionSet withProperty(final Properties p, final String key, final int slot, final OptionSet forSave) {
        OptionSet work = this;
        final String val = p.getProperty(key);

        // A value is applied only when it differs, ignoring case, from the name already stored for
        // that slot.
        if (val != null && !val.equalsIgnoreCase((String) store.keyForValue(slot))) {
            if (work == forSave) {
                work = new OptionSet(work);
            }
            work.store.put(val, slot);
        }
        return work;
    }

}
