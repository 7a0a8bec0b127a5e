package com.valsalia.sql.access;

import com.valsalia.sql.IndexDefinition;

/**
 * An index of an Access table as its table definition describes it: the index slot (columns,
 * order, usage map, root page, flags) and the logical index entry that names it and gives its
 * type.
 */
class AccessIndex extends IndexDefinition {
    final AccessTable table;
    /** Offset of the index's slot in the table definition. */
    int position;
    int firstPage;
    int size;
    /** True when a column is in descending order. */
    boolean hasNullable;
    /** The key columns, as positions in the table's columns. */
    int[] columnIds = new int[0];
    /** Per key column, true for descending. */
    boolean[] nullFlags = new boolean[0];
    /** Sum of the key widths of the columns. */
    int length;
    /** The pages the index's tree takes. */
    PageMap pageMap;
    /** The root page of the index's tree. */
    int lastRowId;
    /** 0x01 unique, 0x02 ignores nulls, 0x08 required. */
    byte flagsByte;
    /** Nonzero for the foreign-key side of a relationship. */
    byte reserved;
    /** The related index's number. */
    int pageTail;
    /** The related table's definition page. */
    int sizeHint;
    /** The cascade update and delete flags. */
    short shortValue;
    /** Index type: 0x01 primary key, 0x02 foreign key. */
    byte extraFlag;

    AccessIndex(AccessTable table) {
        this.table = table;
    }

    /**
     * The index name as stored: bytes (Jet 3) or text (Jet 4).
     */
    void setNameFromBytes(Object name) {
        setRawName(name);
    }

    boolean isUnique() {
        return type == 3 || (flagsByte & 0x01) != 0;
    }
}
