package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;

/**
 * The OBJ record (0x5D) of a drawing object, as a cell note's comment box: its object type and
 * id, which the note and the drawing entry that hold it are matched by.
 */
class BlankKey extends WritableRecord {

    /** Object type of a comment box. */
    protected static final int TYPE_COMMENT = 25;

    protected int objectType;
    protected int id;
    /** Where the record stood in the sheet's stream when it was read; -1 for a new one. */
    protected int position = -1;

    protected BlankKey(int objectType, int id) {
        super(0x5D);
        this.objectType = objectType;
        this.id = id;
    }

    /**
     * The common object data (ftCmo: type, id, locked and printable), for a comment box the note
     * data (ftNts) with no GUID, then the end (ftEnd).
     */
    protected byte[] serialize(BiffWorkbook workbook) {
        ByteArrayBuffer data = new ByteArrayBuffer(64);
        data.writeShort(0x15);
        data.writeShort(0x12);
        data.writeShort(objectType);
        data.writeShort(id);
        data.writeShort(0x4011);
        data.setLength(data.size() + 12);
        if (objectType == TYPE_COMMENT) {
            data.writeShort(0x0D);
            data.writeShort(0x16);
            data.setLength(data.size() + 0x16);
        }
        data.writeShort(0);
        data.writeShort(0);
        return data.toByteArray();
    }
}
