package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

// BIFF label cell whose text is resolved through the shared string table.
class LabelSstRecord extends NumberRecordBase
{
    public int   getRecordType()
    {
        return 12;
    }

    @Override
    public Object getValue()
    {
        return text;
    }

    /**
     * The shared string index is a 4-byte unsigned value at body offset 6, after the common cell
     * fields read by the superclass.
     */
    protected LabelSstRecord(int biffType, SerialBuffer data, WriteContext ctx)
    {
        super(biffType, data);
        sstIndex = data.getUnsignedLittleEndian(6, 4);
        text = ctx.getSharedStrings().stringAt(sstIndex);
    }

    /**
     * New cells use record type 253. The text is resolved at once, so getValue works before the
     * record is written.
     */
    protected LabelSstRecord(CellAddress address, int xfIndex, int sstIndex, WriteContext ctx)
    {
        super(253, address.getRowIndex(), address.getColIndex(), xfIndex);
        this.sstIndex = sstIndex;
        text = ctx.getSharedStrings().stringAt(sstIndex);
    }

    // Shared string index stored in the BIFF record.
    private int    sstIndex;
    // Shared string resolved from the index.
    private String text;

    /**
     * The body holds only the header and the index. The text itself stays in the shared string
     * table.
     */
    protected byte[] serialize(WriteContext workbook)
    {
        SerialBuffer data = new SerialBuffer(60);
        // Common cell header fields.
        writeFields(data);
        data.writeIntLittleEndian(sstIndex);
        return data.toByteArray();
    }

}
