/*
 * Reads a cell rectangle from the body and collects the formula cells that fall inside it.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.RecordList;

class SharedFormulaRecord extends ByteRecord
{

    protected SharedFormulaRecord(int i, ByteArrayBuilder bytearraybuilder, BiffContext beffcontext)
    {
        super(i, bytearraybuilder);
        cells = new RecordList();
        int j = bytearraybuilder.readInt(0, 2);
        int k = bytearraybuilder.readInt(2, 2);
        int l = bytearraybuilder.getByteAsInt(4);
        int i1 = bytearraybuilder.getByteAsInt(5);
        // Columns come from the 2-byte fields at offsets 0 and 2, rows from the single bytes at
        // offsets 4 and 5, matching CellRange's first column, first row, last column, last row
        // argument order.
        range = new CellRange(j, l, k, i1);
    }

    /**
     * Bounds are inclusive on all four sides.
     */
    protected boolean addCellIfInRange(FormulaCellRecord record)
    {
        if(record.getColumn() >= range.firstColumn && record.getColumn() <= range.lastColumn && record.getRow() >= range.firstRow && record.getRow() <= range.lastRow)
        {
            cells.add(record);
            return true;
        } else
        {
            return false;
        }
    }

    private CellRange range;
    private RecordList cells;
}
