package com.valsalia.xml.parse;

import com.valsalia.global.ObjectArrayList;

/**
 * The column layout XmlParser.select derives from an element: the row element name, one
 * XPathResult path per column, and the KeyIndex that finds a row's columns by name.
 */
public class SchemaIndex {
    public final String name;
    public final XPathResult[] entries;
    public final boolean caseSensitive;
    public final KeyIndex keyIndex;

    public SchemaIndex(String name, ObjectArrayList entries, boolean caseSensitive) {
        this.name = name;
        this.caseSensitive = caseSensitive;
        this.entries = new XPathResult[entries.size()];
        entries.copyInto(this.entries);
        this.keyIndex = new KeyIndex(-1, caseSensitive);
        for (int column = 0; column < this.entries.length; column++) {
            this.keyIndex.add(this.entries[column], 0, column);
        }
    }
}
