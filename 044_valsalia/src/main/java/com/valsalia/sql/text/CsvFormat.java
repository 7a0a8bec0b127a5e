/*
 * Holds the separator byte, quote byte and header-row flag that describe how a delimited text
 * table is laid out. Comma, double quote and no header are available as static defaults, and the
 * second constructor copies all three settings.
 */
package com.valsalia.sql.text;

class CsvFormat {
    protected static final String csvIndexKey = "CSVINDEX";
    protected static final String csiKey = "CSI";

    protected static final byte commaDelimiter = ',';
    protected static final byte quoteChar = '"';
    protected static final boolean defaultFlag = false;
    byte separator;
    byte quoter;
    boolean hasHeader;
    protected CsvFormat(byte separator, byte quoter, boolean hasHeader) {
        this.separator = separator;
        this.quoter = quoter;
        this.hasHeader = hasHeader;
    }
    protected CsvFormat(CsvFormat other) {
        this.separator = other.separator;
        this.quoter = other.quoter;
        this.hasHeader = other.hasHeader;
    }
}
