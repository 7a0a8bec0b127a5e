package com.valsalia.data.export;

/**
 * A table of the export. The tool's table model isn't in this release; the connection step and
 * ColumnEditListener take it as an argument and read no member of it.
 */
public class TableInfo
{
}
