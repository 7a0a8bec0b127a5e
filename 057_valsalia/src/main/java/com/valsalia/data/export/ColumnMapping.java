package com.valsalia.data.export;

/**
 * The export tool's pairing of a source column with its target column. The tool's model isn't in
 * this release; ColumnInfo.rankAgainst takes it as its argument and reads no member of it.
 */
public class ColumnMapping {
}
