package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

// BIFF record whose body is split into CONTINUE records when it is too long.
abstract class StringRecordBase extends BiffRecordCodes
{
    protected StringRecordBase(int recordType)
    {
        super(recordType);
    }

    // Builds the record body.
    protected abstract byte[] serialize(WriteContext ctx);

    // Writes the record; a body longer than the context's maximum goes on in CONTINUE (60) records.
    protected final void write(SerialBuffer out, WriteContext ctx)
    {
        // Each record starts with a 2-byte type and a 2-byte length, and the length never exceeds
        // ctx.maxLength.
        byte[] bytes = this.serialize(ctx);

        out.appendShortLittleEndian(typeCode);

        if (bytes.length <= ctx.maxLength)
        {
            out.appendShortLittleEndian(bytes.length);
            out.write(bytes);
        }
        else
        {
            out.appendShortLittleEndian(ctx.maxLength);
            out.write(bytes, 0, ctx.maxLength);

            // Example: with maxLength 8224 and a 20000-byte body, the result is the first record
            // with 8224 bytes, a CONTINUE with 8224, and a last CONTINUE with 3552.
            int cp = ctx.maxLength;

            int len;

            while (cp < bytes.length)
            {
                len = ctx.maxLength;

                if (cp + len > bytes.length)
                {
                    len = bytes.length - cp;
                }

                out.appendShortLittleEndian(60);
                out.appendShortLittleEndian(len);

                out.write(bytes, cp, len);

                cp += len;
            }
        }
    }
}
