package com.valsalia.sql.excel;

import com.valsalia.global.ObjectArrayList;

/**
 * The shared strings of an .xls workbook (its SST record), in the order LABELSST cells name
 * them by.
 */
class SharedStringList extends ObjectArrayList {

    /** The string at that index, null past the end. */
    String stringAt(int index) {
        return index >= 0 && index < size() ? (String) getElement(index) : null;
    }

    /** The index of the first string equal to s, -1 where the table doesn't hold it. */
    int indexOfString(String s) {
        return indexOf(s);
    }
}
