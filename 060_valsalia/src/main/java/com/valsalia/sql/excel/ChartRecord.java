package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

/**
 * A drawing object's record (OBJ, opcode 0x5D): its common data gives the object type and id
 * (rowCount). flags is where the record stood in the stream it was read from, which ties it to
 * its shape in the drawing record before it.
 */
class ChartRecord extends ContinuableRecord {
    protected int objectType;
    protected int rowCount;
    protected int flags = -1;
    private byte[] body;

    protected ChartRecord(int opcode, ByteArrayBuilder data) {
        super(opcode);
        body = data.toByteArray();
        if (body.length >= 8 && data.getInt(0, 2) == 0x15) {
            objectType = data.getInt(4, 2);
            rowCount = data.getInt(6, 2);
        }
    }

    /** A new object of the given type (25: a comment) and id. */
    protected ChartRecord(int objectType, int id) {
        super(0x5D);
        this.objectType = objectType;
        this.rowCount = id;
    }

    protected byte[] serialize(BiffContext ctx) {
        if (body != null) {
            return body;
        }
        ByteArrayBuilder buf = new ByteArrayBuilder(52);
        // common object data: type, id, options (locked, printed, autofill, autoline)
        buf.writeShort(0x15);
        buf.writeShort(0x12);
        buf.writeShort(objectType);
        buf.writeShort(rowCount);
        buf.writeShort(0x4011);
        buf.write(new byte[12]);
        if (objectType == 25) {
            // the note's structure: 22 bytes of zeros
            buf.writeShort(0x0D);
            buf.writeShort(0x16);
            buf.write(new byte[22]);
        }
        buf.writeShort(0);
        buf.writeShort(0);
        return buf.toByteArray();
    }
}
