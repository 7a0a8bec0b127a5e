/*
 * Base class for records whose payload comes from serialize. writeTo frames that payload with a
 * 2-byte type and a 2-byte length, splitting large payloads.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;

abstract class WritableRecord extends AbstractRecord {

    protected WritableRecord(int recordType) {
        super(recordType);
    }

    protected abstract byte[] serialize(BiffWorkbook ctx);

    protected final void writeTo(ByteArrayBuffer out, BiffWorkbook ctx) {
        byte[] data = this.serialize(ctx);
        out.writeShort(this.recordType);
        // payloads over 8224 bytes are split into continuation records (type 60)
        if (data.length > 8224) {
            out.writeShort(8224);
            int offset = 0;
            int chunk = 8224;
            out.write(data, offset, chunk);
            // Example: a 20000-byte payload goes out as the record with 8224 bytes, then
            // continuation records of 8224 and 3552 bytes, each with its own type and length.
            for (offset = offset + chunk; offset < data.length; offset += chunk) {
                chunk = 8224;
                if (chunk + offset > data.length) chunk = data.length - offset;
                out.writeShort(60);
                out.writeShort(chunk);
                out.write(data, offset, chunk);
            }
        } else {
            out.writeShort(data.length);
            out.write(data);
        }
    }

}
