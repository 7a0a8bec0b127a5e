package com.valsalia.sql.excel;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.xml.parse.FileSource;
import com.valsalia.xml.parse.XmlParser;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * The shared strings of an .xlsx workbook: the strings read from its sharedStrings part (the
 * capacity), then those added since (up to the cache size), and the count of cell references
 * to them that the part's count attribute holds.
 */
class SharedStringTable {
    private final ObjectArrayList strings;
    private final HashMap<String, Integer> indexes = new HashMap<String, Integer>();
    private int count;
    private int capacity;
    private boolean changed;

    SharedStringTable(int count, int uniqueCount) {
        this.count = count;
        this.strings = new ObjectArrayList(Math.max(uniqueCount, 16));
    }

    /**
     * Reads every si item of the part, in order, through the workbook's text reader.
     */
    void load(XlsxWorkbook book, FileSource doc) throws SQLException {
        XmlParser.setTypedValue(XlsxWorkbook.STATE_START, book, new String[1], doc.getDocument().complexContent, "si");
    }

    /**
     * Adds a string at the end: one read from the part (appending false) or one added after it
     * (appending true). single tells a plain t item from one joined from rich text runs; both are
     * kept as their text.
     */
    synchronized void putString(String s, boolean single, boolean appending) {
        Integer index = Integer.valueOf(this.strings.size());
        this.strings.add(s);
        if (s != null && !this.indexes.containsKey(s)) {
            this.indexes.put(s, index);
        }
        if (appending) {
            this.changed = true;
        } else {
            this.capacity = this.strings.size();
        }
    }

    /**
     * The index of s for one more cell that refers to it; a string not yet held is added.
     */
    synchronized int getOrAddIndex(String s) {
        this.count++;
        this.changed = true;
        Integer index = this.indexes.get(s);
        if (index != null) {
            return index.intValue();
        }
        this.putString(s, true, true);
        return this.strings.size() - 1;
    }

    synchronized String getString(int i) {
        return i >= 0 && i < this.strings.size() ? (String)this.strings.getElement(i) : null;
    }

    int getCount() {
        return this.count;
    }

    int getCacheSize() {
        return this.strings.size();
    }

    int getCapacity() {
        return this.capacity;
    }

    boolean isChanged() {
        return this.changed;
    }

    /**
     * Every string held is now in the part.
     */
    synchronized void markSaved() {
        this.capacity = this.strings.size();
        this.changed = false;
    }
}
