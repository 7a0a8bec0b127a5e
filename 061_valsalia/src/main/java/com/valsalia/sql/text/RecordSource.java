package com.valsalia.sql.text;

/**
 * What a text table's column asks its table (in no file), written from IndexCursor and the text
 * tables that implement it: the width of a column, the widest value the file holds in it.
 */
interface RecordSource {
    int getColumnWidth(int column);
}
