package com.valsalia.data.export;

/**
 * A column of a source table. The tool's column model isn't in this release; the connection step
 * and ColumnEditListener take it as an argument and read no member of it.
 */
public class SourceColumn
{
}
