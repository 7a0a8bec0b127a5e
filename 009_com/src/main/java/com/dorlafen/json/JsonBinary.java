package com.dorlafen.json;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ValueHook;

import java.sql.SQLException;
import java.util.Base64;

/**
 * Bytes as a JSON value: written by the value codec as its byte arrays are (type 15); its JSON
 * text is the bytes in base64, quoted.
 */
public class JsonBinary implements JsonValue {
    private final byte[] data;

    public JsonBinary(byte[] data) throws SQLException {
        if (data == null)
            throw ErrorFactory.create("No binary data", 0x22000);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public byte getTypeCode() {
        return 15;
    }

    @Override
    public void writeTo(ByteBuilder out, ValueHook hook) {
        ByteBuilder.writeByteArray(out, data);
    }

    @Override
    public String toString() {
        return '"' + Base64.getEncoder().encodeToString(data) + '"';
    }
}
