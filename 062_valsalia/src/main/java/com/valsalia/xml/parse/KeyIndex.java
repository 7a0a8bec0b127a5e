package com.valsalia.xml.parse;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;

/**
 * Finds the columns of one level of a row by name: attributeEntries maps an attribute name to its
 * column, namedEntries a child element name to its column, or to the nested KeyIndex of a child
 * whose attributes are columns. level is the column of that child itself.
 */
public class KeyIndex {
    public final int level;
    public final ObjectHashtable attributeEntries;
    public final ObjectHashtable namedEntries;
    private final boolean caseSensitive;
    private final ObjectArrayList keys = new ObjectArrayList();

    public KeyIndex(int level, boolean caseSensitive) {
        this.level = level;
        this.caseSensitive = caseSensitive;
        this.attributeEntries = new ObjectHashtable(16, !caseSensitive);
        this.namedEntries = new ObjectHashtable(16, !caseSensitive);
    }

    /**
     * Enters the column's path from the given step on: a last step "@name" is an attribute, any
     * other last step a child; an earlier step is a child whose nested index takes the rest.
     */
    void add(XPathResult path, int depth, int column) {
        String step = path.getString(depth);
        if (depth == path.size() - 1) {
            if (step.startsWith("@")) {
                this.attributeEntries.put(step.substring(1), Integer.valueOf(column));
            } else if (!(this.namedEntries.get(step) instanceof KeyIndex)) {
                this.namedEntries.put(step, Integer.valueOf(column));
            }
            this.keys.add(step);
            return;
        }
        Object entry = this.namedEntries.get(step);
        KeyIndex nested;
        if (entry instanceof KeyIndex) {
            nested = (KeyIndex)entry;
        } else {
            nested = new KeyIndex(entry instanceof Number ? ((Number)entry).intValue() : column, this.caseSensitive);
            this.namedEntries.put(step, nested);
        }
        nested.add(path, depth + 1, column);
    }

    /**
     * The names of this level's columns, in column order.
     */
    public Object[] getKeys() {
        return this.keys.toArray();
    }
}
