package com.valsalia.xml.xpath;

/**
 * How XML and JSON data is read into tables: how many rows are scanned for the columns, how deep
 * and wide missing values are filled in, how hyphens in names are written, and the data mode.
 */
public class XPathOptions {
    /** The element name a row of the data is read from, or null for every element. */
    public String rowName;
    public int maxScanRows;
    public boolean flag;
    /** Whether a value is taken as the text of its node rather than as a node. */
    public boolean focusValue = true;
    public int maxStuffColumnCount = 256;
    public int maxStuffLevel = 3;
    public boolean stuffAutomatically = true;
    /** What a hyphen in a name becomes, or null to keep it. */
    public String hyphenForName = "_";
    public int mode;
    /** Whether names are matched without regard to case (bit 8 of the mode). */
    public boolean ignoreCase;
    /** Whether a table with selected columns reads only the steps those columns need (CursorOptimizer). */
    public boolean enabled;

    public XPathOptions(String rowName, int maxScanRows, boolean flag) {
        this.rowName = rowName;
        this.maxScanRows = maxScanRows;
        this.flag = flag;
    }
}
