package com.valsalia.sql.excel;

import com.valsalia.global.ByteEncoder;
import com.valsalia.global.SerialBuffer;

/**
 * Record holding one string: the page header (20) and footer (21), and a formula's string
 * result (519). A null or empty header or footer has no body. In BIFF8 the string is a character
 * count and a Unicode string; before, a byte count (two bytes for 519) and the encoded bytes.
 */
class StringRecord extends StringRecordBase {
    protected String value;

    protected StringRecord(int type, String value) {
        super(type);
        this.value = value;
    }

    protected byte[] serialize(WriteContext context) {
        SerialBuffer sb = new SerialBuffer(32);
        if (value == null || (value.length() == 0 && typeCode != 519))
            return sb.toByteArray();
        if (context.isUnicode()) {
            sb.appendShortLittleEndian(value.length());
            StringUtil.writeString(sb, value);
        } else {
            byte[] bytes = ByteEncoder.encode(value, context.getEncoding());
            if (typeCode == 519)
                sb.appendShortLittleEndian(bytes.length);
            else
                sb.writeRawByte((byte) bytes.length);
            sb.write(bytes);
        }
        return sb.toByteArray();
    }
}
