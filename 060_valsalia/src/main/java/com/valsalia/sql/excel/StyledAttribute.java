/*
 * A cell token that also carries the extended format record applied to its cell.
 */
package com.valsalia.sql.excel;

class StyledAttribute extends CellToken
{

    protected StyledAttribute(int row, int column, Object data, ExtendedFormatRecord format)
    {
        super(row, column, data);
        this.format = format;
    }

    protected ExtendedFormatRecord format;
}
