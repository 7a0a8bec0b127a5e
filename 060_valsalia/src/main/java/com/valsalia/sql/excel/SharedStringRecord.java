/*
 * A RangeRecord cell whose text is looked up in the context's shared string table by index. Only
 * the index is serialized after the common fields, and getType reports 12.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class SharedStringRecord extends RangeRecord
{
    private int stringIndex;
    private String text;

    public Object getValue()
    {
        return this.text;
    }

    public int getType() {
        return 12;
    }

    protected SharedStringRecord(int recordType, ByteArrayBuilder builder, BiffContext context) {
        super(recordType, builder);
        // The four-byte index follows the common fields at offset 6.
        this.stringIndex = builder.readInt(6, 4);
        this.text = context.getSharedString(this.stringIndex);
    }

    protected SharedStringRecord(CellInfo cellInfo, int formatIndex, int stringIndex, BiffContext context)
    {
        // Built records use type 253 and take their position from the given cell.
        super(253, cellInfo.getColumn(), cellInfo.getRow(), formatIndex); this.stringIndex = stringIndex;
        this.text = context.getSharedString(this.stringIndex);
    }
    protected byte[] serialize (BiffContext context) {
        ByteArrayBuilder builder = new ByteArrayBuilder(60);

        writeFields(builder);
        // The text itself is not written; reading resolves it again from the index.
        builder.writeInt(this.stringIndex);
        return builder.toBytes();
    }
}
