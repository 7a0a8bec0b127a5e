/*
 * Wraps a single scalar or nested value as a JSON element, so raw values can sit where a
 * JsonElement is expected. The wrapped value is written as JSON by JsonCodec.writeValue and to
 * binary form by SerialBuffer, and setValue is the only member here that reports a change through
 * notifyChanged.
 */
package com.dorlafen.json;

import com.dorlafen.global.Context;
import com.dorlafen.global.JsonElement;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.Restorable;
import com.dorlafen.global.SerialBuffer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * json value
 */
public class JsonValue extends JsonElement implements Serializable {
    Object value;
    private static final long SERIAL_VERSION_UID = 1L;

    /**
     * Unwraps another JsonValue before comparing, so new JsonValue("a") equals both another
     * wrapper of "a" and the bare string "a".
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof JsonValue) {
            obj = ((JsonValue) obj).value;
        }
        if (obj == this.value) {
            return true;
        } else {
            return this.value != null ? this.value.equals(obj) : false;
        }
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
        this.notifyChanged(null);
    }

    public Object clone() {
        JsonValue jsonValue = (JsonValue) super.clone();
        jsonValue.value = ObjectUtil.shallowCopy(this.value);
        return jsonValue;
    }

    public Object deepCopy() {
        JsonValue jsonValue = (JsonValue) super.clone();
        jsonValue.value = ObjectUtil.deepCopy(this.value);
        return jsonValue;
    }

    /**
     * Decodes the bytes to a String by passing the charset name ISO-8859-1 to ObjectUtil.toStr,
     * then wraps that String.
     */
    public JsonValue(byte[] data) throws SQLException {
        this(ObjectUtil.toStr(data, "ISO-8859-1"));
    }

    public JsonValue(Object value) {
        // Unwraps one level of JsonValue so a wrapper is not stored inside another.
        if (value instanceof JsonValue) {
            value = ((JsonValue) value).value;
        }
        // A StringBuffer is stored as its String text, since JsonCodec.writeValue has no branch
        // for StringBuffer and would reject it.
        if (value instanceof StringBuffer) {
            value = value.toString();
        }

        this.value = value;
    }

    @Override // com.dorlafen.global.JsonElement
    protected void writeJson(StringBuffer ps) throws SQLException {
        JsonCodec.writeValue(ps, this.value);
    }

    private void writeValue(ObjectOutputStream stream) throws IOException {
        stream.writeObject(this.value);
    }

    private void readValue(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.value = stream.readObject();
    }

    /**
     * Type code for this class, distinct from 31, 32 and 33 used by the other element classes
     * here.
     */
    @Override
    public byte getTypeCode() {
        return (byte) 34;
    }

    @Override
    public void writeTo(SerialBuffer buffer, Context ctx) throws SQLException {
        buffer.serialize(this.value, ctx);
    }

    @Override
    public Restorable readFrom(byte[] data, int[] index, Context ctx) throws SQLException {
        this.value = SerialBuffer.readObject(data, index, ctx);
        return this;
    }

}
